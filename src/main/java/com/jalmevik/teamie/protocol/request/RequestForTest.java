/*
 * Holds a user name and user id as a small Gson-serializable object.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestForTest {
	@SerializedName("userName")
	public String userName;
	
	@SerializedName("userId")
	public int userId;
	
	public RequestForTest(String userName, int userId) {
		// Calls Object's constructor explicitly, which Java would do anyway.
		super();
		this.userName = userName;
		this.userId = userId;
	}
	
	
}
