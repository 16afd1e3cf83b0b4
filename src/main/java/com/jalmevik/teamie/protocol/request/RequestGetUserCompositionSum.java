/*
 * Wraps a user id that getParams sends as the userId form parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.loopj.android.http.RequestParams;

public class RequestGetUserCompositionSum {
	
	public int userId;
	
	public RequestGetUserCompositionSum(int userId) {
		this.userId = userId;
	}
	
	public RequestParams getParams(){
		RequestParams rq = new RequestParams();
		rq.put("userId", this.userId);
		return rq;
	}

}
