package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

/**
 * The server's plain status reply: code 0 is success, 1003/4002 mean the session is no longer
 * valid, other codes name the failure; description is the server's text for it.
 */
public class ResponseToPost {
	/**
	 * An int, so a reply without a code key reads as 0, the success value.
	 */
	@SerializedName("code")
	public int code;
	@SerializedName("description")
	public String description;

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
