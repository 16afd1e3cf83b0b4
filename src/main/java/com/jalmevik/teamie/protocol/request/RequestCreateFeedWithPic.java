/*
 * Carries a text-and-image feed post with fixed defaults for every field the caller does not
 * supply.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestCreateFeedWithPic {

	public RequestCreateFeedWithPic(int userId, int teamId, String feedContent) {
		this.userId = userId;
		this.teamId = teamId;
		this.feedContent = feedContent;
		// The feed type is always 2, the coordinates 0 and the location name empty, so this
		// request never carries a location.
		this.feedType = 2;
		this.latitude = 0;
		this.longitude = 0;
		this.locationName = "";
	}

	@SerializedName("userId")
	int userId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("feedContent")
	String feedContent;
	@SerializedName("feedType")
	int feedType;
	/**
	 * The coordinates are floats here, unlike the doubles in RequestCreateFeedText.
	 */
	@SerializedName("latitude")
	float latitude;
	@SerializedName("longitude")
	float longitude;
	@SerializedName("locationName")
	String locationName;
}
