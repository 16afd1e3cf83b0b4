/*
 * Carries a user id and a skip count, and turns them into form parameters for a rank-feeds
 * request.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetRankFeeds {
	
	@SerializedName("userId")
	public int userId;
	
	@SerializedName("skip")
	public int skip;
	public RequestGetRankFeeds(int userId, int skip) {
		super();
		this.userId = userId;
		this.skip = skip;
	}
	/**
	 * Keys match the Gson names on the fields, so the form and JSON shapes agree.
	 */
	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("userId", this.userId);
		rp.put("skip", this.skip);
		return rp;
	}
	

}
