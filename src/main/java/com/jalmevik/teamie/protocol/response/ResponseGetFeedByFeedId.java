/*
 * Gson reads the "results" array into a list of FeedModel objects; null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseGetFeedByFeedId{
	@SerializedName("results")
	public ArrayList<FeedModel> results;
}
