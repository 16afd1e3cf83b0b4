/*
 * Carries a comment on a feed: the author, the feed, the reply floor and the text. The fields are
 * private, and callers reach them through the getters and setters. Gson reads the private fields
 * directly and writes them under their annotated keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestCreateFeedComment {
	/**
	 * The reply floor is stored as given; the constructor checks no range.
	 */
	public RequestCreateFeedComment(int userId, int feedId, int replyFloor,
			String commentContent) {
		this.userId = userId;
		this.feedId = feedId;
		this.replyFloor = replyFloor;
		this.commentContent = commentContent;
	}
	
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getFeedId() {
		return feedId;
	}
	public void setFeedId(int feedId) {
		this.feedId = feedId;
	}
	public int getReplyFloor() {
		return replyFloor;
	}
	public void setReplyFloor(int replyFloor) {
		this.replyFloor = replyFloor;
	}
	public String getCommentContent() {
		return commentContent;
	}
	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	@SerializedName("userId")
	private int userId;
	
	@SerializedName("feedId")
	private int feedId;
	
	@SerializedName("replyFloor")
	private int replyFloor;
	
	@SerializedName("commentContent")
	private String commentContent;
}
