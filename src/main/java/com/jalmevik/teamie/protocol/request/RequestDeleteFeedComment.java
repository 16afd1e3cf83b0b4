package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body for deleting a comment of a feed; userId is the comment's author.
 */
public class RequestDeleteFeedComment {
	@SerializedName("feedId")
	int feedId;
	@SerializedName("commentId")
	int commentId;
	@SerializedName("userId")
	int userId;

	/**
	 * The order is feedId, commentId, userId; all three are ints, so a swap still compiles.
	 */
	public RequestDeleteFeedComment(int feedId, int commentId, int userId) {
		this.feedId = feedId;
		this.commentId = commentId;
		this.userId = userId;
	}
}
