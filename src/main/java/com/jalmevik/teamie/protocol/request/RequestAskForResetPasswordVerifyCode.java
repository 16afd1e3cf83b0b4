/*
 * Carries a phone country code and number, both as Strings, when asking for a verification code to
 * reset a password.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestAskForResetPasswordVerifyCode {
	@SerializedName("phoneCountryCode")
	public String phoneCountryCode;
	@SerializedName("phoneNum")
	public String phoneNum;
	public RequestAskForResetPasswordVerifyCode(String phoneCountryCode,String phoneNum){
		this.phoneCountryCode = phoneCountryCode;
		this.phoneNum = phoneNum;
	}
}
