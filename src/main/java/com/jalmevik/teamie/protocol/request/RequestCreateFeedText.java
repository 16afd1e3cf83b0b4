/*
 * Carries a feed post with its type, content and location, serialized by Gson or through getParams
 * as form parameters. Both paths use the same key names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestCreateFeedText {

	public RequestCreateFeedText(int teamId, int userId,
			int feedType, String feedContent, double latitude, double longitude,
			String locationName) {
		this.teamId = teamId;
		this.userId = userId;
		this.feedType = feedType;
		this.feedContent = feedContent;
		this.latitude = latitude;
		this.longitude = longitude;
		this.locationName = locationName;
	}
	
	/**
	 * Accepts any CharSequence and converts it with toString before delegating. A null content
	 * here throws a NullPointerException, while a null literal resolves to the String overload
	 * because String is the more specific type.
	 */
	public RequestCreateFeedText(int teamId, int userId,
			int feedType, CharSequence feedContent, double latitude, double longitude,
			String locationName) {
		this(teamId, userId, feedType, feedContent.toString(), latitude, longitude, locationName);
	}

	@SerializedName("teamId")
	public int teamId;
	
	@SerializedName("userId")
	public int userId;
	
	@SerializedName("feedType")
	public int feedType;
	
	@SerializedName("feedContent")
	public String feedContent;
	
	@SerializedName("latitude")
	public double latitude;
	
	@SerializedName("longitude")
	public double longitude;

	@SerializedName("locationName")
	public String locationName;
	
	/**
	 * Builds a new RequestParams with all seven fields; latitude and longitude go in as doubles.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		
		params.put("teamId", teamId);
		params.put("userId", userId);
		params.put("feedType", feedType);
		params.put("feedContent", feedContent);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		params.put("locationName", locationName);
		
		return params;
	}
}
