/*
 * Wraps one user id for a user lookup, with a getter and setter, and sends it as a single form
 * parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetUserByUserId {

	@SerializedName("userId")
	public int userId;

	public RequestGetUserByUserId(int userID) {
		super();
		setUserId(userID);
	}

	public int getUserId() {
		return userId;
	}

	/**
	 * userId is public, so it can also change without going through this setter.
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", this.userId);
		return requestParams;
	}

}
