/*
 * Carries the ids of a feed and of the user approving it for review, for Gson to serialize as
 * JSON.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestApproveFeedToBeReviewed {
	public RequestApproveFeedToBeReviewed(int feedId, int reviewerUserId) {
		this.feedId = feedId;
		this.reviewerUserId = reviewerUserId;
	}
	@SerializedName("feedId")
	int feedId;
	@SerializedName("reviewerUserId")
	int reviewerUserId;
}
