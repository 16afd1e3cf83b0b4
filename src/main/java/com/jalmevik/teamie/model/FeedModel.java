/*
 * Holds one feed entry as Gson maps it from JSON. It carries ids for the feed, team and posting
 * user, display names and image addresses, a type code and a content string, a creation time and
 * location, review details, share, comment and like totals, a relation type and a release status.
 * Every field is a primitive or a String, which Java serialization handles without extra code.
 * Getters and setters read and replace single fields without checks.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape, and any change to
 * the fields changes it, after which objects written before that change no longer read back.
 */
public class FeedModel implements Serializable {

    @SerializedName("feedId")
    public int feedId;

    /**
     * isTopFeed is an int rather than a boolean, so whatever numeric code the JSON holds is kept,
     * and a missing key reads as 0.
     */
    @SerializedName("isTopFeed")
    public int isTopFeed;

    @SerializedName("category")
    public int category;

    @SerializedName("teamId")
    public int teamId;

    @SerializedName("userId")
    public int userId;

    @SerializedName("teamName")
    public String teamName;

    @SerializedName("userName")
    public String userName;

    @SerializedName("userProfilePhotoUrl")
    public String userProfilePhotoUrl;

    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;

    @SerializedName("feedType")
    public int feedType;

    /**
     * feedContent is kept as one raw String, and nothing in this class parses it further, for
     * example into a FeedContentModel class.
     */
    @SerializedName("feedContent")
    public String feedContent;

    /**
     * createTime and reviewTime are longs, so values above the int maximum of 2147483647 are kept
     * whole.
     */
    @SerializedName("createTime")
    public long createTime;

    /**
     * longitude and latitude default to 0.0 when absent, so a missing location reads the same as a
     * real position at 0.0, 0.0.
     */
    @SerializedName("longitude")
    public double longitude;

    @SerializedName("latitude")
    public double latitude;

    @SerializedName("locationName")
    public String locationName;

    @SerializedName("reviewerUserId")
    public int reviewerUserId;

    @SerializedName("reviewerUserName")
    public String reviewerUserName;

    @SerializedName("reviewTime")
    public long reviewTime;

    /**
     * The three sums are stored values rather than counts of anything held here, so setLikeSum and
     * the others change them without touching likedUserId.
     */
    @SerializedName("shareSum")
    public int shareSum;

    @SerializedName("commentSum")
    public int commentSum;

    @SerializedName("likeSum")
    public int likeSum;

    /**
     * likedUserId is a single int, so it holds one user id, not a list.
     */
    @SerializedName("likedUserId")
    public int likedUserId;

    @SerializedName("relationType")
    public int relationType;

    /**
     * Unlike the int codes above, releaseStatus is a String, so it keeps the JSON text as sent and
     * is null when absent.
     */
    @SerializedName("releaseStatus")
    public String releaseStatus;

    public int getIsTopFeed() {
        return isTopFeed;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setIsTopFeed(int isTopFeed) {
        this.isTopFeed = isTopFeed;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getUserId() {
        return userId;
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

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public int getFeedType() {
        return feedType;
    }

    public String getFeedContent() {
        return feedContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public int getShareSum() {
        return shareSum;
    }

    public int getCommentSum() {
        return commentSum;
    }

    public int getLikeSum() {
        return likeSum;
    }

    public int getLikedUserId() {
        return likedUserId;
    }

    public int getReviewerUserId() {
        return reviewerUserId;
    }

    public String getReviewerUserName() {
        return reviewerUserName;
    }

    public long getReviewTime() {
        return reviewTime;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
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

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserProfilePhotoUrl(String userProfilePhotoUrl) {
        this.userProfilePhotoUrl = userProfilePhotoUrl;
    }

    public int getRelationType() { return relationType; }

    public void setRelationType(int relationType) { this.relationType = relationType; }

    public String getReleaseStatus() { return releaseStatus; }

    public void setReleaseStatus(String releaseStatus) { this.releaseStatus = releaseStatus; }
}
