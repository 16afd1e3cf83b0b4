/*
 * Wraps the user id for a team-categories request, which getParams sends as the single userId form
 * parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamCategories {
	@SerializedName("userId")
	int userId;
	
	public RequestGetTeamCategories(int userId) {
		super();
		this.userId = userId;
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		return rp;
	}
}
