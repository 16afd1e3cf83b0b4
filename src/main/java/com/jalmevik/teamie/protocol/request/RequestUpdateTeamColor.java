/*
 * Holds a user id, a team id and a color id as ints for Gson to serialize under the keys the
 * annotations set.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamColor {
	@SerializedName("userId")
	int userId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("colorId")
	int colorId;
	public RequestUpdateTeamColor(int userId, int teamId, int colorId) {
		this.userId = userId;
		this.teamId = teamId;
		this.colorId = colorId;
	}
}
