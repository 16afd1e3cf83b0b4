/*
 * Reads the JSON "results" array into a List of CategoryInfoModel items through Gson field
 * mapping.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.CategoryInfoModel;

import java.util.List;

public class ResponseGetTeamCategories {
    @SerializedName("results")
    public List<CategoryInfoModel> results;
}
