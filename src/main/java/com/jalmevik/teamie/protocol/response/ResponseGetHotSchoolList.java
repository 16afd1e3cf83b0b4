/*
 * Gson parses the "results" array into SchoolModel objects; the list is null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.SchoolModel;

import java.util.ArrayList;

public class ResponseGetHotSchoolList {
	@SerializedName("results")
	public ArrayList<SchoolModel> results;

}
