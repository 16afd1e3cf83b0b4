/*
 * Holds a single user id that Gson writes under the key userId; there are no other fields.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateCommentMessageReadStatus {
	@SerializedName("userId")
	public int userId;
	public RequestUpdateCommentMessageReadStatus(int userId) {
		this.userId = userId;
	}
}
