package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.notification.user.UserFeedCommentModel;

import java.util.List;

/**
 * One comment looked up by its id arrives in a "results" array; null if the key is absent.
 */
public class ResponseGetCommentInfoByCommentId {
	/**
	 * Should hold one entry for the requested id, but callers must check for null and an empty
	 * list before taking the first entry.
	 */
	@SerializedName("results")
	public List<Result> results;

	/**
	 * The comment, with the feed's type and the floor and text of what it replies to.
	 */
	public static class Result extends UserFeedCommentModel {
		@SerializedName("feedType")
		public int feedType;
		/**
		 * If the server omits the reply fields, replyCommentFloor stays 0 and replyCommentContent
		 * stays null.
		 */
		@SerializedName("replyCommentFloor")
		public int replyCommentFloor;
		@SerializedName("replyCommentContent")
		public String replyCommentContent;

		public int getFeedType() {
			return feedType;
		}

		public int getReplyCommentFloor() {
			return replyCommentFloor;
		}

		public String getReplyCommentContent() {
			return replyCommentContent;
		}
	}
}
