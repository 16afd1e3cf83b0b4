package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

/**
 * Query of the WeChat OAuth access token call, which trades the sign-in code for a token; keys
 * are snake_case as WeChat wants them.
 */
public class RequestWeiXinGetAccessToken {
	@SerializedName("appid")
	private String appid;

	@SerializedName("secret")
	private String secret;

	@SerializedName("code")
	private String code;

	public RequestWeiXinGetAccessToken(String appid, String secret, String code) {
		super();
		this.appid = appid;
		this.secret = secret;
		this.code = code;
	}

	public RequestParams getParams(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("appid", appid);
		requestParams.put("secret", secret);
		requestParams.put("code", code);
		requestParams.put("grant_type", "authorization_code");

		return requestParams;
	}
}
