package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat OAuth access token reply; only the token and the user's openid are read.
 */
public class ResponseWeiXinGetAccessToken {
	/**
	 * Field names follow WeChat's snake_case keys. Gson skips any other key in the reply.
	 */
	@SerializedName("access_token")
	private String access_token;
	@SerializedName("openid")
	private String openid;

	public String getAccess_token() {
		return access_token;
	}

	public String getOpenid() {
		return openid;
	}
}
