/*
 * Pairs a user name string with a user id, with the name first in the constructor.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateUserName {
	@SerializedName("userName")
	public String userName;
	@SerializedName("userId")
	public int userId;

	public RequestUpdateUserName(String userName, int userId) {
		this.userName = userName;
		this.userId = userId;
	}


}
