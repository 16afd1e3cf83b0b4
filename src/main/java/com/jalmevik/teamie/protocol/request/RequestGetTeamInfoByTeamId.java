/*
 * Holds the asking user's id and a numeric team id, and turns them into RequestParams for a
 * team-info lookup.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamInfoByTeamId {
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamId")
	public int teamId;
	public RequestGetTeamInfoByTeamId(int userId, int teamId) {
		super();
		this.userId = userId;
		this.teamId = teamId;
	}
	
	/**
	 * Keys match the Gson names on the fields.
	 */
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", this.userId);
		rp.put("teamId", this.teamId);
		return rp;
	}
	

}
