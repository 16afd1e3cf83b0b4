package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

/**
 * One country of the school picker.
 */
public class CountryModel {
    /**
     * The serialized names fix the JSON keys, so the fields can be renamed without breaking
     * parsing.
     */
    @SerializedName("countryId")
    public int countryId;
    @SerializedName("countryName")
    public String countryName;

    public int getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }
}
