/*
 * Holds a reporting user id, a comment id and a description; without annotations, Gson keys them
 * by field name.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestReportComment {
	
	int userId;
	int commentId;
	String description;
	
	public RequestReportComment(int userId, int commentId, String description) {
		super();
		this.userId = userId;
		this.commentId = commentId;
		this.description = description;
	}
	
	
	
}
