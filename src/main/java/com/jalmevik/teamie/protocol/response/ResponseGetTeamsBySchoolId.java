/*
 * Reads the JSON "results" array into a List of TeamModel items through Gson field mapping.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.TeamModel;

import java.util.List;

public class ResponseGetTeamsBySchoolId {
    @SerializedName("results")
    public List<TeamModel> results;
}
