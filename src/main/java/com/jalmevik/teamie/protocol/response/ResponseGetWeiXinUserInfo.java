package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat userinfo reply. sex is a number in the JSON (1 male, 2 female, 0 unknown) but is kept as
 * a String, which the caller parses.
 */
public class ResponseGetWeiXinUserInfo {
	@SerializedName("openid")
	private String openid;
	@SerializedName("nickname")
	private String nickname;
	/**
	 * Gson reads the JSON number into this String, so 1 arrives as "1". A missing key leaves it
	 * null.
	 */
	@SerializedName("sex")
	private String sex;
	@SerializedName("province")
	private String province;
	@SerializedName("city")
	private String city;
	@SerializedName("headimgurl")
	private String headimgurl;

	public String getOpenid() {
		return openid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSex() {
		return sex;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getHeadimgurl() {
		return headimgurl;
	}
}
