/*
 * Gson parses the "results" array into ComerModel objects; an absent key leaves the list null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.ComerModel;

import java.util.ArrayList;

public class ResponseGetComerList {
	@SerializedName("results")
	public ArrayList<ComerModel> results;

}
