/*
 * Holds a user id, a feed id and a description for a feed report, keyed by Gson field names.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestReportFeed {

	int userId;
	int feedId;
	String description;
	
	public RequestReportFeed(int userId, int feedId, String description) {
		super();
		this.userId = userId;
		this.feedId = feedId;
		this.description = description;
	}
	
	
	
}
