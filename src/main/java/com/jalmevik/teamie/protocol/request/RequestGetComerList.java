/*
 * Carries a user id and a long previousTime in private fields. It can be sent through Gson or as
 * form parameters from getParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetComerList {
	@SerializedName("userId")
	private int userId;
	@SerializedName("previousTime")
	private long previousTime;
	
	public RequestGetComerList(int userId, long previousTime) {
		super();
		this.userId = userId;
		this.previousTime = previousTime;
	}

	/**
	 * Builds a new RequestParams with the same two keys as the annotations.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();

		params.put("userId", userId);
		params.put("previousTime", previousTime);
		return params;
	}
}
