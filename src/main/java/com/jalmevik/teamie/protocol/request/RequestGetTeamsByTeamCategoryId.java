/*
 * Holds a team category id and a user id for listing the teams in a category.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamsByTeamCategoryId {
	@SerializedName("teamCategoryId")
	public int teamCategoryId;
	
	@SerializedName("userId")
	public int userId;

	/**
	 * Takes the category id first, then the user id; both are int, so swapping them still
	 * compiles.
	 */
	public RequestGetTeamsByTeamCategoryId(int categoryId, int userId) {
		super();
		this.teamCategoryId = categoryId;
		this.userId = userId;
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("teamCategoryId", teamCategoryId);
		rp.put("userId", userId);
		return rp;
	}
}
