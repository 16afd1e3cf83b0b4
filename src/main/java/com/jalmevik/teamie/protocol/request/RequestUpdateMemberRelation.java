/*
 * Holds the operator id, the target user id, the team id and a relation type as ints; Gson writes
 * all four under the annotated keys, including the package-private relationType.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestUpdateMemberRelation {
	@SerializedName("operatorId")
	public int operatorId;
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamId")
	public int teamId;
	@SerializedName("relationType")
	int relationType;
	public RequestUpdateMemberRelation(int operatorId, int userId, int teamId, int relationType) {
		this.operatorId = operatorId;
		this.userId = userId;
		this.teamId = teamId;
		this.relationType = relationType;
	}
}
