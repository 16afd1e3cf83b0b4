/*
 * Carries the same sign-up fields as RequestSignUpMobile without token, timeStamp and randomNum:
 * an int country code, phone number, SMS code, invite code and password, serialized by Gson under
 * the annotated keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestSignUpMobile2 {
	@SerializedName("phoneCountryCode")
	public int phoneCountryCode;
	@SerializedName("phoneNum")
	public String phoneNum;
	@SerializedName("smsVerifyCode")
	public String smsVerifyCode;
	@SerializedName("inviteCode")
	public String inviteCode;
	@SerializedName("password")
	public String password;

	/**
	 * Each value is stored as passed; inviteCode is not checked for null or empty.
	 */
	public RequestSignUpMobile2(int phoneCountryCode, String phoneNum,
								String smsVerifyCode, String inviteCode, String password) {
		this.phoneCountryCode = phoneCountryCode;
		this.phoneNum = phoneNum;
		this.smsVerifyCode = smsVerifyCode;
		this.inviteCode = inviteCode;
		this.password = password;
	}
}
