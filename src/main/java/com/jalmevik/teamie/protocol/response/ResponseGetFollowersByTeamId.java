/*
 * Gson reads the "results" array into a List of UserModel objects; null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.UserModel;

import java.util.List;

public class ResponseGetFollowersByTeamId {
	@SerializedName("results")
	public List<UserModel> results;
}
