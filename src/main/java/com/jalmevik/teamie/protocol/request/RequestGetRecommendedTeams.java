/*
 * Packs a user id and a page number for a recommended-teams request; getParams copies both into
 * RequestParams under the same keys as the Gson names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetRecommendedTeams {
	@SerializedName("userId")
	int userId;
	@SerializedName("page")
	int page;
	public RequestGetRecommendedTeams(int userId, int page) {
		super();
		this.userId = userId;
		this.page = page;
	}
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		rp.put("page", page);
		return rp;
	}
}
