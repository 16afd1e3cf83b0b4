/*
 * Maps the JSON "results" array to an ArrayList of TeamModel items through Gson field mapping.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.TeamModel;

import java.util.ArrayList;

public class ResponseGetTeamInfoByTeamId {
    @SerializedName("results")
    public ArrayList<TeamModel> results;
}
