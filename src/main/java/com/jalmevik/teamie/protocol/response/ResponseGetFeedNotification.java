package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

/**
 * Extras of a push about a feed: the new badge total and the feed id, both as Strings.
 */
public class ResponseGetFeedNotification {
	/**
	 * Gson leaves this null when the push has no badge key.
	 */
	@SerializedName("badge")
	private String badge;
	/**
	 * Gson leaves this null when the push has no feedId key.
	 */
	@SerializedName("feedId")
	private String feedId;

	public String getBadge() {
		return badge;
	}

	public String getFeedId() {
		return feedId;
	}
}
