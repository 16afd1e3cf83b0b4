/*
 * Pairs a feed id with a reviewer user id, both ints, for Gson to serialize under the annotated
 * keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestRevokeFeedRejected {
	@SerializedName("feedId")
	int feedId;
	@SerializedName("reviewerUserId")
	int reviewerUserId;
	public RequestRevokeFeedRejected(int feedId, int reviewerUserId) {
		this.feedId = feedId;
		this.reviewerUserId=reviewerUserId;
	}
}
