/*
 * Carries a decision on an ownership-change application: the application's object id, both user
 * ids, the team and a status, for Gson to serialize.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestChangeOwner {

	public RequestChangeOwner(String applyObjectId, int ownerUserId,int toBeOwnerUserId,int teamId, int status) {
		this.applyObjectId = applyObjectId;
		this.ownerUserId = ownerUserId;
		this.toBeOwnerUserId = toBeOwnerUserId;
		this.teamId = teamId;
		this.status = status;
	}

	@SerializedName("applyObjectId")
	String applyObjectId;
	@SerializedName("ownerUserId")
	int ownerUserId;
	@SerializedName("toBeOwnerUserId")
	int toBeOwnerUserId;
	@SerializedName("teamId")
	int teamId;
	@SerializedName("status")
	int status;

}
