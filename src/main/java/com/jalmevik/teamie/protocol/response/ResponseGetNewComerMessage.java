/*
 * Holds a Gson-mapped JSON object whose "results" array becomes a list of ComerMessageModel items.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.ComerMessageModel;

import java.util.List;

public class ResponseGetNewComerMessage {
    @SerializedName("results")
    public List<ComerMessageModel> results;
}
