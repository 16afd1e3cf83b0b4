/*
 * Gson parses the "results" array into UserFeedCommentModel objects; the list is null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.notification.user.UserFeedCommentModel;

import java.util.ArrayList;

public class ResponseGetFeedCommentFollowed {
	@SerializedName("results")
	public ArrayList<UserFeedCommentModel> results;
}
