/*
 * Gson maps the "results" JSON array onto FeedModel objects; an absent key leaves the list null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.util.ArrayList;

public class ResponseCreateFeed {

    @SerializedName("results")
    public ArrayList<FeedModel> results;


}
