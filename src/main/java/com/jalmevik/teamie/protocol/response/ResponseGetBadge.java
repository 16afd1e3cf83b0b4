/*
 * Gson reads the "results" array into BadgeModel objects; the list stays null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.BadgeModel;

import java.util.ArrayList;

public class ResponseGetBadge {
	@SerializedName("results")
	public ArrayList<BadgeModel> results;
}
