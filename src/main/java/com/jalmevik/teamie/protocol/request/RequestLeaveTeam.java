/*
 * Holds an operator id, a user id, a team id and a relation type for Gson to serialize; operatorId
 * and userId are set separately and may hold different ids.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestLeaveTeam {
	@SerializedName("operatorId")
	public int operatorId;
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamId")
	public int teamId;
	@SerializedName("relationType")
	public int relationType;
	public RequestLeaveTeam(int operatorId, int userId, int teamId,
			int relationType) {
		super();
		this.operatorId = operatorId;
		this.userId = userId;
		this.teamId = teamId;
		this.relationType = relationType;
	}
	
	
	

}
