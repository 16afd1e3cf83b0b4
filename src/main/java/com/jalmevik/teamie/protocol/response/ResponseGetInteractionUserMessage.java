/*
 * Gson parses the "results" array into NewsModel objects; an absent key leaves it null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.NewsModel;

import java.util.ArrayList;

public class ResponseGetInteractionUserMessage {
	@SerializedName("results")
	public ArrayList<NewsModel> results;
}
