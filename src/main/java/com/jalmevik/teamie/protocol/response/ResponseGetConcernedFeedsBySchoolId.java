/*
 * Holds the "results" array as FeedModel objects, filled by Gson; null when the key is missing.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseGetConcernedFeedsBySchoolId {
	@SerializedName("results")
	public ArrayList<FeedModel> results;
}
