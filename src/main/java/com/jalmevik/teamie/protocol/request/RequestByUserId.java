/*
 * Wraps a single user id for requests that need nothing else, as JSON or as form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestByUserId {
	@SerializedName("userId")
	public int userId;

	public RequestByUserId(int userID) {
		// The constructor routes through the setter, so any change to setUserId also applies at
		// construction.
		this.setUserId(userID);
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		return params;
	}
}
