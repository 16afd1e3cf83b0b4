/*
 * Gson reads the "results" array into a List of FeedModel objects; null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.List;

public class ResponseGetHotFeedsBySchoolId {
	@SerializedName("results")
    public List<FeedModel> results;
}
