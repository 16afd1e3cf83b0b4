/*
 * Pairs a user id with a Weibo uid string, sent either as JSON or as form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestBindWeiBo {

	public RequestBindWeiBo(int userId, String wbUid) {
			this.userId = userId;
			this.wbUid = wbUid;
	}
	@SerializedName("userId")
	private int userId;
	@SerializedName("wbUid")
	public String wbUid;
	
	public RequestParams getParams(){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("wbUid", wbUid);
		return params;
	}
}
