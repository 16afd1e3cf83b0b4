/*
 * Holds a user id, a team id and a privateLevel int; no range is checked before Gson writes them.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamPrivateLevel {
	@SerializedName("userId")
	int userId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("privateLevel")
	int privateLevel;
	public RequestUpdateTeamPrivateLevel(int userId, int teamId, int privateLevel) {
		this.userId = userId;
		this.teamId = teamId;
		this.privateLevel = privateLevel;
	}
}
