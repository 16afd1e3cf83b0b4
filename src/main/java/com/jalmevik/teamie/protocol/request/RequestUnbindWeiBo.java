/*
 * Wraps one user id, exposed both as a Gson field and, through getParams, as a single userId form
 * parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestUnbindWeiBo {
	@SerializedName("userId")
	private int userId;

	public RequestUnbindWeiBo(int userId) {
		this.userId = userId;
	}
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		return params;
	}
}
