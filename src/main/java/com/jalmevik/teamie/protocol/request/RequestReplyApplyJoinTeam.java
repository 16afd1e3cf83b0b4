/*
 * Carries a reply to a join-team application: the application object id, the manager, the
 * applicant, the team and a status value, all for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestReplyApplyJoinTeam {
	
	@SerializedName("applyObjectId")
	String applyObjectId;
	
	@SerializedName("managerId")
	int managerId;
	
	@SerializedName("applicantId")
	int applicantId;
	
	@SerializedName("teamId")
	int teamId;
	
	@SerializedName("status")
	int status;

	public RequestReplyApplyJoinTeam(String applyObjectId, int managerId,
			int applicantId, int teamId, int status) {
		super();
		this.applyObjectId = applyObjectId;
		this.managerId = managerId;
		this.applicantId = applicantId;
		this.teamId = teamId;
		this.status = status;
	}
	
}
