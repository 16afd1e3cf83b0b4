/*
 * Carries a phone-number login: country code, number, password, a random number, a timestamp and a
 * token. getParams copies all six into RequestParams, and the Gson names match those keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestLogInMobile {
	
	@SerializedName("phoneCountryCode")
	public int phoneCountryCode;

	@SerializedName("phoneNum")
	public String phoneNum;
	
	@SerializedName("password")
	public String password;
	
	@SerializedName("randomNum")
	public long randomNum;

	@SerializedName("timeStamp")
	public long timeStamp;
	
	@SerializedName("token")
	public String token;
	
	/**
	 * randomNum and timeStamp are both long and sit next to each other, so swapping them still
	 * compiles.
	 */
	public RequestLogInMobile(int phoneCountryCode, String phoneNum,
			String password,long randomNum,long timeStamp,String token) {
		super();
		this.phoneCountryCode = phoneCountryCode;
		this.phoneNum = phoneNum;
		this.password = password;
		this.randomNum = randomNum;
		this.timeStamp = timeStamp;
		this.token = token;
	}

	/**
	 * Keys are added in a different order from the fields, with token before timeStamp and
	 * randomNum; the set of six keys is the same.
	 */
	public RequestParams getParams(){
		RequestParams requestParams = new RequestParams();
		requestParams.put("phoneCountryCode", phoneCountryCode);
		requestParams.put("phoneNum", phoneNum);
		requestParams.put("password", password);
		requestParams.put("token", token);
		requestParams.put("timeStamp", timeStamp);
		requestParams.put("randomNum", randomNum);	
		return requestParams;
	}

}
