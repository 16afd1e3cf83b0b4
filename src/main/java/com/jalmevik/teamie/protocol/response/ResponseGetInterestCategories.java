/*
 * Gson parses the "results" array into InterestCategoriesModel objects; null when the key is
 * missing.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.InterestCategoriesModel;

import java.util.ArrayList;

public class ResponseGetInterestCategories {
	@SerializedName("results")
	public ArrayList<InterestCategoriesModel> results;
}
