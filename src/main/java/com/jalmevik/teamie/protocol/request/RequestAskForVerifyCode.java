package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

/**
 * Carries an invite code and a phone number when asking for a verification code.
 */
public class RequestAskForVerifyCode {
	/**
	 * Unlike the reset-password request, the country code here is an int, so it is serialized as a
	 * JSON number.
	 */
	public RequestAskForVerifyCode(String inviteCode, int phoneCountryCode, String phoneNum) {
		this.inviteCode = inviteCode;
		this.phoneCountryCode = phoneCountryCode;
		this.phoneNum = phoneNum;
	}

	@SerializedName("inviteCode")
	public String inviteCode;
	@SerializedName("phoneCountryCode")
	public int phoneCountryCode;
	@SerializedName("phoneNum")
	public String phoneNum;
}
