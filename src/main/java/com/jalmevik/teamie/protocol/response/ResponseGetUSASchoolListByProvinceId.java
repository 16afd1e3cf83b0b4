/*
 * Holds the JSON "results" array as an ArrayList of SchoolModel items, filled by Gson from that
 * key.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.SchoolModel;

import java.util.ArrayList;

public class ResponseGetUSASchoolListByProvinceId {
    @SerializedName("results")
    public ArrayList<SchoolModel> results;
}
