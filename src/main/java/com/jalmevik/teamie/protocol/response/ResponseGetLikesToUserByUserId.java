/*
 * Gson reads the "results" array into LikeModel objects; an absent key leaves it null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.LikeModel;

import java.util.ArrayList;

public class ResponseGetLikesToUserByUserId {
	@SerializedName("results")
	public ArrayList<LikeModel> results;

}
