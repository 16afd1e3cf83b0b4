/*
 * Pairs a user id with a list of feed ids, which Gson writes as a JSON array.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RequestGetShieldFeeds {
	@SerializedName("userId")
	public int userId;
	
	@SerializedName("feedIdList")
	public List<Integer> feedIdList;

	/**
	 * Keeps the caller's list itself, so later changes to that list show up here.
	 */
	public RequestGetShieldFeeds(int userId, List<Integer> feedIdList) {
		super();
		this.userId = userId;
		this.feedIdList = feedIdList;
	}
}
