/*
 * Wraps a user id for a logout, serialized by Gson under the key userId.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestLogOutMobile {
	
	@SerializedName("userId")
	int userId;
	
	public RequestLogOutMobile(int userId) {
		super();
		this.userId = userId;
	}

}
