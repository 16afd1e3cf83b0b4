/*
 * Holds a feed id, a reviewed value and the reviewer's user id as ints, which Gson writes under
 * the annotated keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestReviewFeedByFeedId {
	@SerializedName("feedId")
	int feedId;
	@SerializedName("reviewed")
	int reviewed;
	@SerializedName("reviewerUserId")
	int reviewerUserId;
	/**
	 * No range is checked; any int given for reviewed is kept as is.
	 */
	public RequestReviewFeedByFeedId(int feedId, int reviewed, int reviewerUserId) {
		this.feedId = feedId;
		this.reviewed = reviewed;
		this.reviewerUserId=reviewerUserId;
	}
}
