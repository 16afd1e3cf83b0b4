/*
 * Holds a user id and six badge counters (like, comment, total, notice, new follower and new
 * member) for sending either as Gson JSON or as form parameters from getParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestUpdateBadge {

	@SerializedName("userId")
	public int userId;
	@SerializedName("likeBadge")
	public int likeBadge;
	@SerializedName("commentBadge")
	public int commentBadge;
	@SerializedName("totalBadge")
	public int totalBadge;
	@SerializedName("noticeBadge")
	public int noticeBadge;
	@SerializedName("newFollowerBadge")
	public int newFollowerBadge;
	@SerializedName("newMemberBadge")
	public int newMemberBadge;

	/**
	 * totalBadge is taken as passed and is not derived here from the other counters.
	 */
	public RequestUpdateBadge(int userId, int likeBadge, int commentBadge, int totalBadge, int noticeBadge, int newFollowerBadge, int newMemberBadge) {
		this.userId = userId;
		this.likeBadge = likeBadge;
		this.commentBadge = commentBadge;
		this.totalBadge = totalBadge;
		this.noticeBadge = noticeBadge;
		this.newFollowerBadge = newFollowerBadge;
		this.newMemberBadge = newMemberBadge;

	}

	/**
	 * Puts all seven ints into a new RequestParams under the same names as the JSON keys.
	 */
	public RequestParams getParams() {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("likeBadge", likeBadge);
		params.put("commentBadge", commentBadge);
		params.put("totalBadge", totalBadge);
		params.put("noticeBadge", noticeBadge);
		params.put("newFollowerBadge", newFollowerBadge);
		params.put("newMemberBadge", newMemberBadge);
		return params;
	}
}
