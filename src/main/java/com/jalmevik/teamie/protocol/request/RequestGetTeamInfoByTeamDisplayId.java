/*
 * Looks a team up by its display id, a string, instead of the numeric team id, together with the
 * asking user's id.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamInfoByTeamDisplayId {
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamDisplayId")
	public String teamDisplayId;
	public RequestGetTeamInfoByTeamDisplayId(int userId, String teamDisplayId) {
		super();
		this.userId = userId;
		this.teamDisplayId = teamDisplayId;
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", this.userId);
		// The display id goes in as a string value, unlike the numeric keys in the sibling
		// requests.
		rp.put("teamDisplayId", this.teamDisplayId);
		return rp;
	}
	

}
