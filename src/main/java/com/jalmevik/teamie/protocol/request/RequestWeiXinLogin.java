/*
 * Holds a login request keyed by wxUId plus profile details; Gson writes each field under its
 * annotated JSON key.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestWeiXinLogin {
	@SerializedName("wxUId")
	public String wxUId;
	@SerializedName("gender")
	public int gender;

	@SerializedName("userName")
	public String userName;
	@SerializedName("profilePhotoUrl")
	public String profilePhotoUrl;
	@SerializedName("locatedRegion")
	public String locatedRegion;
	@SerializedName("whatsUp")
	public String whatsUp;

	/**
	 * Arguments are assigned in declaration order; the last four are all Strings, so callers must
	 * keep that order.
	 */
	public RequestWeiXinLogin(String wxUId, int gender, String userName,
			String profilePhotoUrl, String locatedRegion, String whatsUp) {
		this.wxUId = wxUId;
		this.gender = gender;
		this.userName = userName;
		this.profilePhotoUrl = profilePhotoUrl;
		this.locatedRegion = locatedRegion;
		this.whatsUp = whatsUp;
	}
}
