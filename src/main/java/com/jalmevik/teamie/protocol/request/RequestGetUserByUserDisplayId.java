/*
 * Looks a user up by a string display id, sent as the single userDisplayId form parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetUserByUserDisplayId {
	@SerializedName("userDisplayId")
	String userDisplayId;
	/**
	 * The display id is stored as given, with no trimming or checks.
	 */
	public RequestGetUserByUserDisplayId(String userDisplayId) {
		super();
		this.userDisplayId = userDisplayId;
	}
	
	public RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("userDisplayId", userDisplayId);
		return requestParams;
	}	
}
