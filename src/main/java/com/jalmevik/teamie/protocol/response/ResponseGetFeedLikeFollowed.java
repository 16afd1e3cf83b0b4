/*
 * Gson parses the "results" array into UserFeedLikeModel objects; null if the key is missing.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.notification.user.UserFeedLikeModel;

import java.util.ArrayList;

public class ResponseGetFeedLikeFollowed {
	@SerializedName("results")
	public ArrayList<UserFeedLikeModel> results;
}
