/*
 * Holds the "results" array parsed by Gson into FeedModel objects; null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseGetFeedsFollowed {
	@SerializedName("results")
	public ArrayList<FeedModel> results;
}
