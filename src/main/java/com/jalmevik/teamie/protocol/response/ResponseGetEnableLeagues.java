/*
 * Gson parses the "results" array into LeagueModel objects; an absent key leaves it null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.LeagueModel;

import java.util.ArrayList;

public class ResponseGetEnableLeagues {

    @SerializedName("results")
    public ArrayList<LeagueModel> results;

}
