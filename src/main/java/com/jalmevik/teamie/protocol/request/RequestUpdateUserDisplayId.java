/*
 * Pairs a display id string with a user id; note that the constructor takes the string first and
 * the int second.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateUserDisplayId {
	@SerializedName("userDisplayId")
	public String userDisplayId;
	@SerializedName("userId")
	public int userId;

	public RequestUpdateUserDisplayId(String userDisplayId, int userId) {
		this.userDisplayId = userDisplayId;
		this.userId = userId;
	}
}
