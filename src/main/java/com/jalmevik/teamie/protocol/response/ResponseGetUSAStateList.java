/*
 * Maps the JSON "results" array to an ArrayList of ProvinceModel items through Gson field mapping.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.ProvinceModel;

import java.util.ArrayList;

public class ResponseGetUSAStateList {
    @SerializedName("results")
    public ArrayList<ProvinceModel> results;
}
