/*
 * Describes one page of a user query for a school: skip, ascend and schoolId go out unchanged,
 * either through Gson or as form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestBeingLikeUsersBySchoolId {
	public RequestBeingLikeUsersBySchoolId(int userId,int skip,int ascend, int schoolId){
		this.userId = userId;
		this.skip = skip;
		this.ascend = ascend;
		this.schoolId = schoolId;
	}

	@SerializedName("userId")
	public int userId;

	@SerializedName("skip")
	public int skip;

	@SerializedName("ascend")
	public int ascend;

	@SerializedName("schoolId")
	public int schoolId;

	/**
	 * Builds a fresh RequestParams on each call, with the same four keys as the Gson annotations,
	 * so both encodings send identical names.
	 */
	public RequestParams getParams()
	{
		RequestParams requestParams = new RequestParams();
		requestParams.put("userId", userId);
		requestParams.put("skip", skip);
		requestParams.put("ascend", ascend);
		requestParams.put("schoolId", schoolId);
		return requestParams;
	}
}
