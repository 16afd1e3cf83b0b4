/*
 * Gson reads the "results" array into a List of TeamNewsModel objects; null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.TeamNewsModel;

import java.util.List;

public class ResponseGetFollowedTeamNewsTimeByUserId {
	@SerializedName("results")
	public List<TeamNewsModel> results;
}
