/*
 * Holds four counts parsed by Gson: joined teams, followed teams, posted feeds and times liked,
 * each with a getter and setter. Each count is an independent int that reads as 0 when its key is
 * missing, and no setter touches another count.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class InteractiveRecodeModel {

    @SerializedName("joinedTeamsSum")
    public int joinedTeamsSum;

    @SerializedName("followedTeamsSum")
    public int followedTeamsSum;

    @SerializedName("postedFeedsSum")
    public int postedFeedsSum;

    @SerializedName("beingLikedSum")
    public int beingLikedSum;

    public int getJoinedTeamsSum() {
        return joinedTeamsSum;
    }

    public void setJoinedTeamsSum(int joinedTeamsSum) {
        this.joinedTeamsSum = joinedTeamsSum;
    }

    public int getFollowedTeamsSum() {
        return followedTeamsSum;
    }

    public void setFollowedTeamsSum(int followedTeamsSum) {
        this.followedTeamsSum = followedTeamsSum;
    }

    public int getPostedFeedsSum() {
        return postedFeedsSum;
    }

    public void setPostedFeedsSum(int postedFeedsSum) {
        this.postedFeedsSum = postedFeedsSum;
    }

    public int getBeingLikedSum() {
        return beingLikedSum;
    }

    public void setBeingLikedSum(int beingLikedSum) {
        this.beingLikedSum = beingLikedSum;
    }
}
