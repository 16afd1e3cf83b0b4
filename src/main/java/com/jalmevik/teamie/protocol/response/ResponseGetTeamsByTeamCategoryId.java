/*
 * Maps the JSON "results" array to an ArrayList of TeamModel items via Gson's SerializedName key.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.TeamModel;

import java.util.ArrayList;

public class ResponseGetTeamsByTeamCategoryId {
    @SerializedName("results")
    public ArrayList<TeamModel> results;
}
