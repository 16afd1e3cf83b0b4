/*
 * Reads the JSON "results" array into an ArrayList of SchoolModel items via Gson's SerializedName.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.SchoolModel;

import java.util.ArrayList;

public class ResponseGetSchoolInfoBySchoolId {
    @SerializedName("results")
    public ArrayList<SchoolModel> results;
}
