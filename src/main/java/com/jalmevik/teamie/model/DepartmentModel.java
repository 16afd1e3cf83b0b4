/*
 * Read-only department id and name filled by Gson. With private fields and no setters, only
 * reflection or code inside this class can set them.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class DepartmentModel {

    @SerializedName("departmentId")
    private int departmentId;

    @SerializedName("departmentName")
    private String departmentName;

    public int getDepartmentId() {
        return this.departmentId;
    }

    public String getDepartmentName() {
        return this.departmentName;
    }
}
