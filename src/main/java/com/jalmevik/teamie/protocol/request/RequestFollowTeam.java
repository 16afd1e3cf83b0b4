/*
 * Pairs a user id and a team id for following a team, serialized either by Gson or as form
 * parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestFollowTeam {
	public RequestFollowTeam(int userId, int teamId) {
		this.userId = userId;
		this.teamId = teamId;
	}

	@SerializedName("userId")
	int userId;

	@SerializedName("teamId")
	int teamId;

	public RequestParams getParams()
	{
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("teamId", teamId);
		return params;
	}
}
