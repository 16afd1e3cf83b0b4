/*
 * Holds a team id and a skip count for fetching a team's notification list, and exposes them as
 * form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamNotificationListByTeamId {
	@SerializedName("teamId")
	int teamId;
	
	@SerializedName("skip")
	int skip;
	
	public RequestGetTeamNotificationListByTeamId(int teamId,int skip) {
		super();
		this.teamId = teamId;
		this.skip = skip;
	}
	
	/**
	 * No user id is sent; only teamId and skip.
	 */
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("teamId", teamId);
		rp.put("skip", skip);
		return rp;
	}

}
