package com.jalmevik.teamie.model.notification.user;

import com.google.gson.annotations.SerializedName;

/**
 * One like of a feed: who liked it and when; likeId is the paging cursor.
 */
public class UserFeedLikeModel {
    /**
     * This is the paging cursor. It has no setter, so a locally built like keeps 0 here.
     */
    @SerializedName("likeId")
    public int likeId;
    @SerializedName("userId")
    public int userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("userProfilePhotoUrl")
    public String userProfilePhotoUrl;
    @SerializedName("gender")
    public int gender;
    @SerializedName("createTime")
    public long createTime;

    public int getLikeId() {
        return likeId;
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

    public int getGender() {
        return gender;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Only userId and the photo URL can be changed after parsing.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserProfilePhotoUrl(String userProfilePhotoUrl) {
        this.userProfilePhotoUrl = userProfilePhotoUrl;
    }
}
