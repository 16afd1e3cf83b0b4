/*
 * Holds a single user id, which Gson serializes under the key userId, and nothing else.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateNewComerMessageReadStatus {
	@SerializedName("userId")
	public int userId;
	public RequestUpdateNewComerMessageReadStatus(int userId) {
		this.userId = userId;
	}
}
