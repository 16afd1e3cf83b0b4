/*
 * Collects a team-listing query for one school: the asking user, a previous time, an ascend flag,
 * an order key and the school id. getParams copies all five into RequestParams under the Gson key
 * names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamsBySchoolId {
	@SerializedName("userId")
	public int userId;
	@SerializedName("previousTime")
	public long previousTime;
	/**
	 * ascend and orderKey are plain ints passed through as given; nothing here checks their range.
	 */
	@SerializedName("ascend")
	public int ascend;
	@SerializedName("orderKey")
	public int orderKey;
	@SerializedName("schoolId")
	public int schoolId;
	
	public RequestGetTeamsBySchoolId(int userId, long previousTime,
			int ascend, int orderKey, int schoolId) {
		super();
		this.userId = userId;
		this.previousTime = previousTime;
		this.ascend = ascend;
		this.orderKey = orderKey;
		this.schoolId = schoolId;
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", userId);
		rp.put("previousTime", previousTime);
		rp.put("ascend", ascend);
		rp.put("orderKey", orderKey);
		rp.put("schoolId", schoolId);
		return rp;
	}
	
	

}
