/*
 * Same shape as RequestCreateFeedWithPic, with a different fixed feed type.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestCreatePictureFeed {

	public RequestCreatePictureFeed(int userId, int teamId, String feedContent) {
		this.userId = userId;
		this.teamId = teamId;
		this.feedContent = feedContent;
		// The feed type is always 3, and the location fields are zeroed or empty as in the other
		// picture request.
		this.feedType = 3;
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
	@SerializedName("latitude")
	float latitude;
	@SerializedName("longitude")
	float longitude;
	@SerializedName("locationName")
	String locationName;
}
