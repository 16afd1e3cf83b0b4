/*
 * Pairs an int team id with a string display id; the display id goes into the JSON without
 * validation.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamDisplayId {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("teamDisplayId")
	String teamDisplayId;
	public RequestUpdateTeamDisplayId(int teamId, String teamDisplayId) {
		this.teamId = teamId;
		this.teamDisplayId = teamDisplayId;
	}
}
