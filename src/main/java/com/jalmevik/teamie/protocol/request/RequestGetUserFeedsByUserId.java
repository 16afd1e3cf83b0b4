/*
 * Holds two user ids, likeUserId and belikedUserId, plus a previous review time for a user-feeds
 * request. The constructor fills them through the setters, and getParams copies all three into
 * RequestParams under the Gson key names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetUserFeedsByUserId {

	@SerializedName("belikedUserId")
	public int belikedUserId;

	@SerializedName("likeUserId")
	public int likeUserId;

	@SerializedName("previousReviewTime")
	public long previousReviewTime;

	

	/**
	 * Parameter order is likeUserId then belikedUserId, the reverse of the field declarations;
	 * both are int, so a swap is not caught.
	 */
	public RequestGetUserFeedsByUserId(int likeUserId, int belikedUserId,
			long previousReviewTime) {
		super();
		setLikeUserId(likeUserId);
		setBelikedUserId(belikedUserId);
		setPreviousReviewTime(previousReviewTime);
	}

	public int getLikeUserId() {
		return likeUserId;
	}

	public void setLikeUserId(int userId) {
		this.likeUserId = userId;
	}

	public long getPreviousReviewTime() {
		return previousReviewTime;
	}

	public void setPreviousReviewTime(long previousReviewTime) {
		this.previousReviewTime = previousReviewTime;
	}

	public int getBelikedUserId() {
		return belikedUserId;
	}

	public void setBelikedUserId(int belikedUserId) {
		this.belikedUserId = belikedUserId;
	}

	public RequestParams getParams() {
		RequestParams rp = new RequestParams();
		rp.put("likeUserId", likeUserId);
		rp.put("belikedUserId", belikedUserId);
		rp.put("previousReviewTime", previousReviewTime);
		return rp;
	}
}
