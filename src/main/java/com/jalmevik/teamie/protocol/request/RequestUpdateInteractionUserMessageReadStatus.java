/*
 * Holds one user id, which Gson writes as userId; the constructor argument userID fills it.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateInteractionUserMessageReadStatus {
	@SerializedName("userId")
	public int userId;
	public RequestUpdateInteractionUserMessageReadStatus(int userID) {
		this.userId = userID;
	}
}
