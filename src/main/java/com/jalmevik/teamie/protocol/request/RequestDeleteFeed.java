/*
 * Carries the ids of the feed to delete, the user doing it and the team, in private fields that
 * Gson serializes.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestDeleteFeed {

	public RequestDeleteFeed(int feedId, int operatorId, int teamId) {
		this.feedId = feedId;
		this.operatorId = operatorId;
		this.teamId = teamId;
	}

	@SerializedName("feedId")
	private int feedId;
	
	@SerializedName("operatorId")
	private int operatorId;
	
	@SerializedName("teamId")
	private int teamId;

	
}
