/*
 * Gson reads the "results" JSON array into a list of UserModel objects; null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.UserModel;

import java.util.ArrayList;

public class ResponseGetActiveUserBySchoolId {
	@SerializedName("results")
	public ArrayList<UserModel> results;
	
}
