/*
 * Reads the JSON "results" array into an ArrayList of FeedModel items via Gson's SerializedName
 * key.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseGetUserFeedsByUserId {
    @SerializedName("results")
    public ArrayList<FeedModel> results;
}
