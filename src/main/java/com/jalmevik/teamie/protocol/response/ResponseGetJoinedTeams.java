/*
 * Gson parses the "results" array into TeamModel objects; an absent key leaves the list null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.TeamModel;

import java.util.ArrayList;

public class ResponseGetJoinedTeams {
	@SerializedName("results")
	public ArrayList<TeamModel> results;


}
