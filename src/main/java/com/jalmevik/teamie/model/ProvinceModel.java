/*
 * Maps a province id and name from JSON through Gson, exposing them through getters and as public
 * fields.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class ProvinceModel {

    @SerializedName("provinceId")
    public int provinceId;

    @SerializedName("provinceName")
    public String provinceName;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
