/*
 * Pairs a team id with a new team name string, serialized by Gson under teamId and teamName.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamName {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("teamName")
	String teamName;
	public RequestUpdateTeamName(int teamId, String teamName) {
		this.teamId = teamId;
		this.teamName = teamName;
	}
}
