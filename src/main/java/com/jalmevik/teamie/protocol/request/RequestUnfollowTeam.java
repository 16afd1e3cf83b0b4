/*
 * Holds a user id and a team id; getParams turns them into a new RequestParams with the keys
 * userId and teamId, which match the JSON names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestUnfollowTeam {
	@SerializedName("userId")
	int userId;
	@SerializedName("teamId")
	int teamId;
	public RequestUnfollowTeam(int userId, int teamId) {
		this.userId = userId;
		this.teamId = teamId;
	}

	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("teamId", teamId);
		return params;
	}
}
