/*
 * Pairs a team id with a reviewType int, stored as given for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTeamReviewType {
	@SerializedName("teamId")
	int teamId;
	@SerializedName("reviewType")
	int reviewType;
	public RequestUpdateTeamReviewType(int teamId, int reviewType) {
		this.teamId = teamId;
		this.reviewType = reviewType;
	}
}
