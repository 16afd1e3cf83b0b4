/*
 * Carries an invitation from one user to another to join a team, with a message, as JSON or as
 * form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestCreateInvitation {

	public RequestCreateInvitation(int inviterUserId, int inviteeUserId, int teamId, String message) {
		this.inviterUserId = inviterUserId;
		this.inviteeUserId = inviteeUserId;
		this.teamId = teamId;
		this.message = message;
	}

	@SerializedName("inviterUserId")
	public int inviterUserId;
	@SerializedName("inviteeUserId")
	public int inviteeUserId;
	@SerializedName("teamId")
	public int teamId;
	@SerializedName("message")
	public String message;

    /**
     * Builds a new parameter set with the same four keys as the Gson annotations, so both
     * encodings agree.
     */
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("inviterUserId", inviterUserId);
        params.put("inviteeUserId", inviteeUserId);
        params.put("teamId", teamId);
        params.put("message", message);
        return params;
    }
}
