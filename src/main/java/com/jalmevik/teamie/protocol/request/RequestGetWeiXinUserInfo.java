/*
 * Carries an access token and an openid, and turns them into the access_token and openid form
 * parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetWeiXinUserInfo {
	/**
	 * Private with no getters; their values leave the object through getParams or Gson.
	 */
	@SerializedName("access_token")
	private String access_token;
	
	@SerializedName("openid")
	private String openid;
	
	public RequestGetWeiXinUserInfo(String access_token, String openid) {
		super();
		this.access_token = access_token;
		this.openid = openid;
	}

	public RequestParams getParams(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("access_token", access_token);
		requestParams.put("openid", openid);
		
		return requestParams;
	}
}
