/*
 * Gson parses the "results" array into CommentModel objects; the list is null when absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.CommentModel;

import java.util.ArrayList;

public class ResponseGetCommentsToUser {
	@SerializedName("results")
	public ArrayList<CommentModel> results;
}
