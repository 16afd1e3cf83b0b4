/*
 * Gson reads the "results" array into DepartmentModel objects; an absent key leaves the list null.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.DepartmentModel;

import java.util.ArrayList;

public class ResponseGetDepartmentListBySchoolId {
	@SerializedName("results")
	public ArrayList<DepartmentModel> results;
}
