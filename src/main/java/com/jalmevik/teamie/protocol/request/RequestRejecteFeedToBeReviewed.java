/*
 * Names a feed and the reviewing user's id for a reject action, for Gson to serialize under the
 * annotated keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestRejecteFeedToBeReviewed {
	@SerializedName("feedId")
	int feedId;
	
	@SerializedName("reviewerUserId")
	int reviewerUserId;
	
	
	public RequestRejecteFeedToBeReviewed(int feedId,int reviewerUserId) {
		super();
		this.feedId = feedId;
		this.reviewerUserId = reviewerUserId;
	}
}
