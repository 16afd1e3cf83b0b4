package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

/**
 * Extras of a push about a team: the new badge total and the team id, both as Strings.
 */
public class ResponseGetTeamNotification {
	/**
	 * Gson leaves this null when the push has no badge key.
	 */
	@SerializedName("badge")
	private String badge;
	/**
	 * Gson leaves this null when the push has no teamId key.
	 */
	@SerializedName("teamId")
	private String teamId;

	public String getBadge() {
		return badge;
	}

	public String getTeamId() {
		return teamId;
	}
}
