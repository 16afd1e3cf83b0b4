/*
 * Holds the asking user's id and a school id, and turns them into RequestParams for a school-info
 * lookup.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetSchoolInfoBySchoolId {
	@SerializedName("userId")
	int userId;
	@SerializedName("schoolId")
	int schoolId;
	public RequestGetSchoolInfoBySchoolId(int userId, int schoolId) {
		super();
		this.userId = userId;
		this.schoolId = schoolId;
	}
	/**
	 * Each call builds a new RequestParams, so one call's result does not affect the next.
	 */
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		
		rp.put("userId", userId);
		rp.put("schoolId", schoolId);
		
		return rp;
	}
}
