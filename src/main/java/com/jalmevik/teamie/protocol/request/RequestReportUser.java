/*
 * Holds a from-user id, a target user id and a description, keyed by Gson field names.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestReportUser {
	public int fromUserId;
	public int targetUserId;
	public String description;
	
	public RequestReportUser(int fromUserId, int targetUserId, String description) {
		super();
		this.fromUserId = fromUserId;
		this.targetUserId = targetUserId;
		this.description = description;
	}
}
