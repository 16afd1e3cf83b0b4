/*
 * Pairs a status text string with a user id, with the text first in the constructor, for Gson to
 * serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateUserWhatsUp {
	@SerializedName("whatsUp")
	public String whatsUp;
	@SerializedName("userId")
	public int userId;

	public RequestUpdateUserWhatsUp(String whatsUp, int userId) {
		this.whatsUp = whatsUp;
		this.userId = userId;
	}
}
