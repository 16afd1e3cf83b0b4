/*
 * Describes a query for a school's users that uses a long previousTime, with an ascend flag, as
 * JSON or as form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetActiveUsersBySchoolId {
	public RequestGetActiveUsersBySchoolId(int userId,long previousTime,int ascend, int schoolId){
		this.userId = userId;
		this.previousTime = previousTime;
		this.ascend = ascend;
		this.schoolId = schoolId;
	}

	@SerializedName("userId")
	public int userId;

	@SerializedName("previousTime")
	public long previousTime;

	@SerializedName("ascend")
	public int ascend;

	@SerializedName("schoolId")
	public int schoolId;

	/**
	 * Puts previousTime as a long, so its full range reaches the parameters without truncation.
	 */
	public RequestParams getParams()
	{
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("previousTime", previousTime);
		requestParams.put("ascend", ascend);
		requestParams.put("schoolId", schoolId);
		return requestParams;
	}
}
