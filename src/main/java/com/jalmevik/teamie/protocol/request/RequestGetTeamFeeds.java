/*
 * Gathers the values for a team-feeds query: user, team, a previous review time, a limit and a
 * category. getParams copies all five into RequestParams under the same keys that Gson uses.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetTeamFeeds {
	@SerializedName("userId")
	public int userId;
	@SerializedName("teamId")
	public int teamId;
	/**
	 * Held as a long rather than an int, so values beyond the int range are kept whole.
	 */
	@SerializedName("previousReviewTime")
	public long previousReviewTime;
	@SerializedName("limit")
	public int limit;
	@SerializedName("category")
	public int category;

	public RequestGetTeamFeeds(int userId, int teamId, long previousReviewTime,
			int limit, int category) {
		super();
		this.userId = userId;
		this.teamId = teamId;
		this.previousReviewTime = previousReviewTime;
		this.limit = limit;
		this.category = category;
	}
	
	public RequestParams getParams(){
		RequestParams rp = new RequestParams();
		rp.put("userId", this.userId);
		rp.put("teamId", this.teamId);
		rp.put("previousReviewTime", this.previousReviewTime);
		rp.put("limit", this.limit);
		rp.put("category", this.category);
		return rp;
	}
}
