/*
 * Carries the four values of a password reset (phone country code, phone number, SMS verify code
 * and new password) for Gson to write as one JSON object under the keys the annotations fix.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestResetPassword {
	@SerializedName("phoneCountryCode")
	public String phoneCountryCode;
	@SerializedName("phoneNum")
	public String phoneNum;
	@SerializedName("smsVerifyCode")
	public String smsVerifyCode;
	@SerializedName("password")
	public String password;

	/**
	 * Stores each argument as passed; none is checked for null or empty.
	 */
	public RequestResetPassword(String phoneCountryCode, String phoneNum,
			String smsVerifyCode, String password) {
		this.phoneCountryCode = phoneCountryCode;
		this.phoneNum = phoneNum;
		this.smsVerifyCode = smsVerifyCode;
		this.password = password;
	}
}
