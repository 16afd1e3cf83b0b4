/*
 * Wraps a user id for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetBadge {
	
	@SerializedName("userId")
	public int userId;
	public RequestGetBadge(int userId){
		this.userId = userId;
	}


}
