/*
 * Carries a reply to a team invitation as a plain data object; Gson turns its fields into a JSON
 * object keyed by the @SerializedName names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestAcceptInvitation {
	/**
	 * The inviter id comes before the invitee id here, so callers must pass them in that order.
	 */
	public RequestAcceptInvitation(String inviteId, int inviterUserId, int inviteeUserId, int teamId,
			int status) {
		this.inviteId = inviteId;
		this.inviteeUserId = inviteeUserId;
		this.inviterUserId = inviterUserId;
		this.teamId = teamId;
		this.status = status;
	}

	@SerializedName("inviteId")
	String inviteId;
	@SerializedName("inviteeUserId")
	int inviteeUserId;
	@SerializedName("inviterUserId")
	int inviterUserId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("status")
	int status;
}
