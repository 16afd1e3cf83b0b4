/*
 * Wraps an invite code for checking, as JSON or as a single form parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestCheckInviteCode {
	public RequestCheckInviteCode(String inviteCode){
		this.inviteCode = inviteCode;
	}
	@SerializedName("inviteCode")
	String inviteCode;
	
	public RequestParams getParams() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("inviteCode", inviteCode);
		return requestParams;
	}
}
