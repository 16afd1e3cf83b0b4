/*
 * Maps the JSON "results" array to an ArrayList of FeedModel items through Gson's SerializedName
 * key.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseGetNoticeBySchoolId {
    @SerializedName("results")
    public ArrayList<FeedModel> results;
}
