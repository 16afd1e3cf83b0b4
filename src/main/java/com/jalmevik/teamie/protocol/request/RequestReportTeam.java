/*
 * Holds a user id, a team id and a description for a team report, keyed by Gson field names.
 */
package com.jalmevik.teamie.protocol.request;

public class RequestReportTeam {
	int userId;
	int teamId;
	String description;
	
	public RequestReportTeam(int userId, int teamId, String description) {
		super();
		this.userId = userId;
		this.teamId = teamId;
		this.description = description;
	}
	
	
}
