/*
 * Gson reads the "results" array into a List of MemberModel objects; null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.MemberModel;

import java.util.List;

public class ResponseGetMembersByTeamId {
	@SerializedName("results")
	public List<MemberModel> results;
}
