/*
 * Pairs a team id with a submitType int, stored as given for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamSubmitType {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("submitType")
	int submitType;
	public RequestUpdateTeamSubmitType(int teamId, int submitType) {
		this.teamId = teamId;
		this.submitType = submitType;
	}
}
