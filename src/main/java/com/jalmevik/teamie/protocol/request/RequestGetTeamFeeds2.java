/*
 * Same as RequestGetTeamFeeds without the limit field: four values go into RequestParams under
 * their Gson key names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamFeeds2 {
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamId")
	public int teamId;
	@SerializedName("previousReviewTime")
	public long previousReviewTime;
	@SerializedName("category")
	public int category;

	public RequestGetTeamFeeds2(int userId, int teamId,
			long previousReviewTime, int category) {
		super();
		this.userId = userId;
		this.teamId = teamId;
		this.previousReviewTime = previousReviewTime;
		this.category = category;
	}
	
	/**
	 * Sends the same keys as RequestGetTeamFeeds.getParams except limit; previousReviewTime goes
	 * in as a long.
	 */
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", this.userId);
		rp.put("teamId", this.teamId);
		rp.put("previousReviewTime", this.previousReviewTime);
		rp.put("category", this.category);
		return rp;
	}
}
