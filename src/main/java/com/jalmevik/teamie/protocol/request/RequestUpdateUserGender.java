/*
 * Holds a gender int and a user id; the constructor takes gender first, and no range is checked.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateUserGender {
	@SerializedName("gender")
	public int gender;
	@SerializedName("userId")
	public int userId;


	public RequestUpdateUserGender(int gender, int userId) {
		this.gender = gender;
		this.userId = userId;
	}
}
