/*
 * Carries a user id with old and new passwords for a password change.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestChangePassword {

	/**
	 * The new password is the second argument and the old one the third; swapping them would send
	 * the values under the wrong keys.
	 */
	public RequestChangePassword(int userId, String newPassword, String oldPassword) {
		this.userId = userId;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@SerializedName("userId")
	int userId;
	@SerializedName("oldPassword")
	String oldPassword;
	@SerializedName("newPassword")
	String newPassword;

}
