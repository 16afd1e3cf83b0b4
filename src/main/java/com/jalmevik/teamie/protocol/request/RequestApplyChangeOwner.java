/*
 * Carries a request to hand a team's ownership from one user to another, as fields that Gson
 * writes out under their annotated JSON keys.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestApplyChangeOwner {

	public RequestApplyChangeOwner(int teamId, int ownerUserId,int toBeOwnerUserId) {
		this.teamId = teamId;
		this.ownerUserId = ownerUserId;
		this.toBeOwnerUserId = toBeOwnerUserId;
	}

	@SerializedName("teamId")
	int teamId;
	@SerializedName("ownerUserId")
	int ownerUserId;
	@SerializedName("toBeOwnerUserId")
	int toBeOwnerUserId;

}
