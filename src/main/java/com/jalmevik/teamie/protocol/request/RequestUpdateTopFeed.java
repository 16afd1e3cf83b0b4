/*
 * Holds a user id, a team id and a feed id as ints, which Gson writes under the annotated keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateTopFeed {
	@SerializedName("userId")
	int userId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("feedId")
	int feedId;
	public RequestUpdateTopFeed(int userId, int teamId, int feedId) {
		this.userId = userId;
		this.teamId = teamId;
		this.feedId = feedId;
	}
}
