/*
 * Declares a Gson-mapped reply whose "results" array is read into FeedModel objects, together with
 * a nested Serializable feed record, InnerFeedModel, that names each feed field with its own JSON
 * key. Gson matches every JSON key to the string given in SerializedName, so a Java field can be
 * renamed without harm but the key string must stay exactly as the JSON sends it. InnerFeedModel
 * exposes a getter and a setter for each field besides the public fields themselves.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseGetTeamFeeds2 {

    /**
     * Null when the JSON has no "results" key; an empty JSON array gives an empty list instead.
     */
    @SerializedName("results")
    public ArrayList<FeedModel> results;

    /**
     * Non-static, so Java code must create it through an enclosing instance, as outer.new
     * InnerFeedModel(); Serializable lets Java serialization write it, and its fields are all
     * primitives or String.
     */
    public class InnerFeedModel implements Serializable {
        /**
         * Int fields hold 0 when their key is absent from the JSON, since Gson leaves unset
         * primitives at the Java default.
         */
        @SerializedName("category")
        public int category;//类别
        @SerializedName("commentSum")
        public int commentSum;//评论次数
        /**
         * Typed long, so values above 2147483647, which an int would overflow, still fit;
         * reviewTime below uses the same type.
         */
        @SerializedName("createTime")
        public long createTime;//创建时间
        @SerializedName("feedContent")
        public String feedContent;//动态内容
        @SerializedName("feedId")
        public int feedId;//动态id
        @SerializedName("feedType")
        public int feedType;//动态类型
        /**
         * Stored as an int rather than a boolean, so the JSON number is kept exactly as sent.
         */
        @SerializedName("isTopFeed")
        public int isTopFeed;//是否置顶
        /**
         * Paired with longitude below; both read 0.0 when absent, which cannot be told apart from
         * a real point at 0,0.
         */
        @SerializedName("latitude")
        public double latitude;//GPS 纬度
        @SerializedName("likeSum")
        public int likeSum;//赞的次数
        @SerializedName("likedUserId")
        public int likedUserId;//赞的用户id
        @SerializedName("locationName")
        public String locationName;//地址名
        @SerializedName("longitude")
        public double longitude;//GPS 经度
        @SerializedName("reviewTime")
        public long reviewTime;//审核时间
        @SerializedName("reviewerUserId")
        public int reviewerUserId;//审核者 id
        @SerializedName("reviewerUserName")
        public String reviewerUserName;//审核人名字
        @SerializedName("shareSum")
        public int shareSum;//分享次数
        @SerializedName("teamId")
        public int teamId;//团队 id
        @SerializedName("teamLogoUrl")
        public String teamLogoUrl;//团队logo地址
        @SerializedName("teamName")
        public String teamName;//团队名字
        @SerializedName("userId")
        public int userId;//用户id
        @SerializedName("userName")
        public String userName;//用户名字
        @SerializedName("userProfilePhotoUrl")
        public String userProfilePhotoUrl;//用户头像

        /**
         * Getters return the stored field with no copying or defaulting, so the String getters
         * return null whenever the key was missing.
         */
        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public int getCategory() {
            return category;
        }

        public int getCommentSum() {
            return commentSum;
        }

        public int getFeedId() {
            return feedId;
        }

        public int getFeedType() {
            return feedType;
        }

        public int getIsTopFeed() {
            return isTopFeed;
        }

        public int getLikedUserId() {
            return likedUserId;
        }

        public int getLikeSum() {
            return likeSum;
        }

        public int getReviewerUserId() {
            return reviewerUserId;
        }

        public int getShareSum() {
            return shareSum;
        }

        public int getTeamId() {
            return teamId;
        }

        public int getUserId() {
            return userId;
        }

        public long getCreateTime() {
            return createTime;
        }

        public long getReviewTime() {
            return reviewTime;
        }

        public String getFeedContent() {
            return feedContent;
        }

        public String getLocationName() {
            return locationName;
        }

        public String getReviewerUserName() {
            return reviewerUserName;
        }

        public String getTeamLogoUrl() {
            return teamLogoUrl;
        }

        public String getTeamName() {
            return teamName;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserProfilePhotoUrl() {
            return userProfilePhotoUrl;
        }

        /**
         * Setters write straight into the public fields with no checks, the same as assigning the
         * field directly.
         */
        public void setFeedId(int feedId) {
            this.feedId = feedId;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setCommentSum(int commentSum) {
            this.commentSum = commentSum;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public void setFeedContent(String feedContent) {
            this.feedContent = feedContent;
        }

        public void setFeedType(int feedType) {
            this.feedType = feedType;
        }

        public void setIsTopFeed(int isTopFeed) {
            this.isTopFeed = isTopFeed;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLikedUserId(int likedUserId) {
            this.likedUserId = likedUserId;
        }

        public void setLikeSum(int likeSum) {
            this.likeSum = likeSum;
        }

        public void setLocationName(String locationName) {
            this.locationName = locationName;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setReviewerUserId(int reviewerUserId) {
            this.reviewerUserId = reviewerUserId;
        }

        public void setReviewerUserName(String reviewerUserName) {
            this.reviewerUserName = reviewerUserName;
        }

        public void setReviewTime(long reviewTime) {
            this.reviewTime = reviewTime;
        }

        public void setShareSum(int shareSum) {
            this.shareSum = shareSum;
        }

        public void setTeamId(int teamId) {
            this.teamId = teamId;
        }

        public void setTeamLogoUrl(String teamLogoUrl) {
            this.teamLogoUrl = teamLogoUrl;
        }

        public void setTeamName(String teamName) {
            this.teamName = teamName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public void setUserProfilePhotoUrl(String userProfilePhotoUrl) {
            this.userProfilePhotoUrl = userProfilePhotoUrl;
        }
    }
}
