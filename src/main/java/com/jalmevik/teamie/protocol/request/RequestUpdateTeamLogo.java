/*
 * Pairs a team id with a logo URL string for Gson to write under teamId and logoUrl.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamLogo {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("logoUrl")
	String logoUrl;
	public RequestUpdateTeamLogo(int teamId, String logoUrl) {
		this.teamId = teamId;
		this.logoUrl = logoUrl;
	}
}
