/*
 * Holds the JSON "results" array as an ArrayList of FeedModel items, bound by Gson's
 * SerializedName key.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseGetTeamFeeds {
    @SerializedName("results")
    public ArrayList<FeedModel> results;
}
