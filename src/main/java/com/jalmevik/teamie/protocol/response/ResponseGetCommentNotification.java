package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

/**
 * Extras of a push about a new comment. As in ResponseGetComerNotification every value is a
 * String, so callers parse the ids.
 */
public class ResponseGetCommentNotification {
	@SerializedName("feedId")
	private String feedId;
	@SerializedName("commentId")
	private String commentId;

	/**
	 * Returns the raw String. Integer.parseInt throws NumberFormatException on null or non-numeric
	 * text, so the parse must be guarded.
	 */
	public String getFeedId() {
		return feedId;
	}

	public String getCommentId() {
		return commentId;
	}
}
