package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

/**
 * A like on one of the user's feeds or comments (commentId 0 means on the feed). For image
 * feeds (feedType 2/3) contentBrief is an image URL.
 */
public class LikeModel {
    /**
     * 0 when the like is on the feed, not on a comment; Gson also leaves it 0 when the key is
     * missing.
     */
    @SerializedName("commentId")
    public int commentId;
    @SerializedName("feedId")
    public int feedId;
    @SerializedName("feedType")
    public int feedType;
    /**
     * An image URL for feed types 2 and 3 and text otherwise; setContentBrief lets callers replace
     * it, and it is the only setter here.
     */
    @SerializedName("contentBrief")
    public String contentBrief;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("teamName")
    public String teamName;
    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;
    @SerializedName("userId")
    public int userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("userProfilePhotoUrl")
    public String userProfilePhotoUrl;

    public int getCommentId() {
        return commentId;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getContentBrief() {
        return contentBrief;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserProfilePhotoUrl() {
        return userProfilePhotoUrl;
    }

    public void setContentBrief(String contentBrief) {
        this.contentBrief = contentBrief;
    }
}
