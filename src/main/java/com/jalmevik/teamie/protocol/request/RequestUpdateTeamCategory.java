/*
 * Holds a user id, a team id and two category ints; category1 and category2 are separate values
 * sent side by side under their own JSON keys, not combined.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamCategory {
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamId")
	public int teamId;
	@SerializedName("category1")
	public int category1;
	@SerializedName("category2")
	public int category2;

	public RequestUpdateTeamCategory(int userId, int teamId, int category1, int category2) {
		this.userId = userId;
		this.teamId = teamId;
		this.category1 = category1;
		this.category2 = category2;
	}
}
