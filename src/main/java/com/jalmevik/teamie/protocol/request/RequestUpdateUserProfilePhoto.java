/*
 * Holds only a user id; no field for photo data or a URL exists here.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateUserProfilePhoto {
	@SerializedName("userId")
	public int userId;


	public RequestUpdateUserProfilePhoto(int userId) {
		this.userId = userId;
	}
}
