/*
 * Identifies one comment like to remove by comment id, user id and feed id, for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestRemoveCommentLike {
	@SerializedName("commentId")
	int commentId;
	
	@SerializedName("userId")
	int userId;
	
	@SerializedName("feedId") 
	int feedId;

	public RequestRemoveCommentLike(int commentId, int userId,
			int feedId) {
		super();
		this.commentId = commentId;
		this.userId = userId;
		this.feedId = feedId;
	}
	
	
}
