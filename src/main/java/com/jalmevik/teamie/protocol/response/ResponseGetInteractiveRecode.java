/*
 * Gson fills five int counters from their annotated keys, each staying 0 when its key is absent.
 * The getters and setters use names that differ from the fields, so getPostedFeedsSum, for
 * example, reads publishedFeedSum.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

public class ResponseGetInteractiveRecode {

	@SerializedName("followedTeamSum")
	public int followedTeamSum;
	@SerializedName("joinedTeamSum")
	public int joinedTeamSum;
	@SerializedName("publishedFeedSum")
	public int publishedFeedSum;
	@SerializedName("feedBeLikedSum")
	public int feedBeLikedSum;
	@SerializedName("commentBeLikedSum")
	public int commentBeLikedSum;

	/**
	 * Renaming a field does not break parsing, since the annotation fixes the JSON key.
	 */
	public int getJoinedTeamsSum() {
		return joinedTeamSum;
	}

	public void setJoinedTeamsSum(int joinedTeamsSum) {
		this.joinedTeamSum = joinedTeamsSum;
	}

	public int getFollowedTeamsSum() {
		return followedTeamSum;
	}

	public void setFollowedTeamsSum(int followedTeamsSum) {
		this.followedTeamSum = followedTeamsSum;
	}

	public int getPostedFeedsSum() {
		return publishedFeedSum;
	}

	public void setPostedFeedsSum(int postedFeedsSum) {
		this.publishedFeedSum = postedFeedsSum;
	}

	/**
	 * Reads only feedBeLikedSum; commentBeLikedSum has its own pair below.
	 */
	public int getBeingLikedSum() {
		return feedBeLikedSum;
	}

	public void setBeingLikedSum(int beingLikedSum) {
		this.feedBeLikedSum = beingLikedSum;
	}

	public int getCommentBeingLikedSum() {
		return commentBeLikedSum;
	}

	public void setCommentBeingLikedSum(int beingLikedSum) {
		this.commentBeLikedSum = beingLikedSum;
	}
}
