/*
 * Gson reads the "results" array into UserModel objects; the list is null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.UserModel;

import java.util.ArrayList;

public class ResponseGetCreateUserBySchoolId {
	@SerializedName("results")
	public ArrayList<UserModel> results;
}
