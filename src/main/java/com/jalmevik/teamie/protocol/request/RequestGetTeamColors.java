/*
 * Represents a team-colors request that needs no input; getParams returns an empty RequestParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.loopj.android.http.RequestParams;

public class RequestGetTeamColors {

	public RequestGetTeamColors() {
		super();
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		return rp;
	}
}
