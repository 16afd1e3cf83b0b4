/*
 * Same shape as RequestGetTeamCategories: one user id, sent by getParams as the only form
 * parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamCategories2 {
	@SerializedName("userId")
	int userId;
	
	public RequestGetTeamCategories2(int userId) {
		super();
		this.userId = userId;
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		return rp;
	}
}
