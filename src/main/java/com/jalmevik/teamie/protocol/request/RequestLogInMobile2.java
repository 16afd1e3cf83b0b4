/*
 * Carries a phone-number login with just country code, number and password, and sends those three
 * as form parameters under the Gson key names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestLogInMobile2 {
	
	@SerializedName("phoneCountryCode")
	public int phoneCountryCode;

	@SerializedName("phoneNum")
	public String phoneNum;
	
	@SerializedName("password")
	public String password;
	
	
	public RequestLogInMobile2(int phoneCountryCode, String phoneNum,
			String password) {
		super();
		this.phoneCountryCode = phoneCountryCode;
		this.phoneNum = phoneNum;
		this.password = password;
	}

	/**
	 * Unlike RequestLogInMobile, no token, timestamp or random number is sent.
	 */
	public RequestParams getParams(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("phoneCountryCode", phoneCountryCode);
		requestParams.put("phoneNum", phoneNum);
		requestParams.put("password", password);	
		return requestParams;
	}

}
