/*
 * Carries a team deletion with the user's id, password and the team id, as JSON or as form
 * parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestDeleteTeam {
	public RequestDeleteTeam(int userId,String password,int teamId){
		this.userId = userId;
		this.password = password;
		this.teamId = teamId;
	}
	@SerializedName("userId")
	public int userId;
	
	@SerializedName("password")
	public String password;
	
	@SerializedName("teamId")
	public int teamId;
	
	/**
	 * The password is placed in the form parameters as given, alongside the two ids.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("password", password);
		params.put("teamId", teamId);
		return params;
	}
}
