/*
 * Holds one user id for Gson to serialize under the key userId, with no other fields.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateLikeMessageReadStatus {
	@SerializedName("userId")
	public int userId;
	public RequestUpdateLikeMessageReadStatus(int userId) {
		this.userId = userId;
	}
}
