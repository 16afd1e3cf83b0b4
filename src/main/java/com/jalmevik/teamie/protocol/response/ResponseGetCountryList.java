/*
 * Gson parses the "results" array into CountryModel objects; an absent key leaves it null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.CountryModel;

import java.util.ArrayList;

public class ResponseGetCountryList {
	@SerializedName("results")
	public ArrayList<CountryModel> results;
}
