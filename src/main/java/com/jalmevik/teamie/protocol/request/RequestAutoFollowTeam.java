/*
 * Carries a user id and a list of tag ids, usable either as a Gson object or as form parameters
 * through getParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class RequestAutoFollowTeam {
	public RequestAutoFollowTeam(int userId, List<Integer> tagIdList){
		this.userId = userId;
		// Keeps a reference to the caller's list rather than a copy, so later changes to that list
		// show up in both forms of the request.
		this.category = tagIdList;
	}
	@SerializedName("userId")
	public int userId;
	@SerializedName("category")
	public List<Integer> category;

	public RequestParams getParams()
	{
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("category", category);
		return params;
	}
}
