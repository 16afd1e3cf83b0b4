/*
 * Carries a request to join a team together with the applicant's stated reason; its fields are
 * public and serialized by Gson.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestApplyJoinTeam2 {
	public RequestApplyJoinTeam2(int applicantId, int teamId,String applyReason) {
		this.applicantId = applicantId;
		this.teamId = teamId;
		// As in the constructor without a reason, status always starts at 0.
		this.status = 0;
		this.applyReason = applyReason;
	}

	@SerializedName("applicantId")
	public int applicantId;
	@SerializedName("teamId")
	public int teamId;
	@SerializedName("status")
	public int status;
	@SerializedName("applyReason")
	public String applyReason;
}
