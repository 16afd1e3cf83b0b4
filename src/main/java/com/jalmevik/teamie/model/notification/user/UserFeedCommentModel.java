package com.jalmevik.teamie.model.notification.user;

import com.google.gson.annotations.SerializedName;

/**
 * One comment under a feed, numbered by floor; replyFloor is the floor it answers (0 for none)
 * and likedUserId is above 0 when the current user liked it.
 */
public class UserFeedCommentModel {
    /**
     * commentId and feedId have no setters, so only the JSON fills them.
     */
    @SerializedName("commentId")
    public int commentId;
    @SerializedName("feedId")
    public int feedId;
    @SerializedName("userId")
    public int userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("userProfilePhotoUrl")
    public String userProfilePhotoUrl;
    @SerializedName("gender")
    public int gender;
    @SerializedName("commentContent")
    public String commentContent;
    @SerializedName("createTime")
    public long createTime;
    /**
     * floor is the comment's position under the feed. replyFloor holds the floor it answers, not
     * that comment's commentId.
     */
    @SerializedName("floor")
    public int floor;
    @SerializedName("replyFloor")
    public int replyFloor;
    @SerializedName("likeSum")
    public int likeSum;
    /**
     * 0 means not liked by the current user; a missing key also gives 0.
     */
    @SerializedName("likedUserId")
    public int likedUserId;

    public int getCommentId() {
        return commentId;
    }

    public int getFeedId() {
        return feedId;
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

    public String getCommentContent() {
        return commentContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getFloor() {
        return floor;
    }

    public int getReplyFloor() {
        return replyFloor;
    }

    public int getLikeSum() {
        return likeSum;
    }

    public int getLikedUserId() {
        return likedUserId;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfilePhotoUrl(String userProfilePhotoUrl) {
        this.userProfilePhotoUrl = userProfilePhotoUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setReplyFloor(int replyFloor) {
        this.replyFloor = replyFloor;
    }

    /**
     * The like count and likedUserId are set separately, so a local like or unlike must update
     * both to keep them in step.
     */
    public void setLikeSum(int likeSum) {
        this.likeSum = likeSum;
    }

    public void setLikedUserId(int likedUserId) {
        this.likedUserId = likedUserId;
    }
}
