/*
 * Pairs a located region string with a user id, with the string first in the constructor, for Gson
 * to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateUserLocatedRegion {
	@SerializedName("locatedRegion")
	public String locatedRegion;
	@SerializedName("userId")
	public int userId;


	public RequestUpdateUserLocatedRegion(String locatedRegion, int userId) {
		this.locatedRegion = locatedRegion;
		this.userId = userId;
	}

}
