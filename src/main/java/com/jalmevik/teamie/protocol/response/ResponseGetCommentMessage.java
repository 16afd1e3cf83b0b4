/*
 * Gson parses the "results" array into a list of InteractionMessageModel objects; null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.InteractionMessageModel;

import java.util.List;

public class ResponseGetCommentMessage {
	@SerializedName("results")
	public List<InteractionMessageModel> results;
}
