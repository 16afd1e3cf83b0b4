/*
 * Carries the ids of a comment, the user liking it and its feed, serialized by Gson.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestCreateCommentLike {

	public RequestCreateCommentLike(int commentId, int userId, int feedId) {
		this.commentId = commentId;
		this.userId = userId;
		this.feedId = feedId;
	}

	@SerializedName("commentId")
	int commentId;
	@SerializedName("userId")
	int userId;
	@SerializedName("feedId")
	int feedId;
}
