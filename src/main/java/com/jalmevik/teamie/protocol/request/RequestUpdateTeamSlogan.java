/*
 * Pairs a team id with a slogan string that is not checked, for Gson to write.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamSlogan {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("slogan")
	String slogan;
	public RequestUpdateTeamSlogan(int teamId, String slogan) {
		this.teamId = teamId;
		this.slogan = slogan;
	}
}
