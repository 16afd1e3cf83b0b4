/*
 * Carries a user's request to join a team for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestApplyJoinTeam {
	public RequestApplyJoinTeam(int applicantId, int teamId) {
		this.applicantId = applicantId;
		this.teamId = teamId;
		// The status is always set to 0 and is never taken from the caller.
		this.status = 0;
	}

	@SerializedName("applicantId")
	int applicantId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("status")
	int status;
}
