package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body for liking a feed (20); unliking (21) sends the same body.
 */
public class RequestCreateFeedLike {
	/**
	 * Package-private fields with no getters: Gson reads them through reflection.
	 */
	@SerializedName("userId")
	int userId;
	@SerializedName("feedId")
	int feedId;

	public RequestCreateFeedLike(int userId, int feedId) {
		this.userId = userId;
		this.feedId = feedId;
	}
}
