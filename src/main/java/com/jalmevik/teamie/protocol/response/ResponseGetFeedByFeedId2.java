/*
 * Gson parses the "results" array into FeedModel objects, as the list's element type declares. The
 * nested InnerFeedModel is a separate feed shape with its own annotated fields and plain
 * accessors; being a non-static inner class, building one with new needs an enclosing
 * ResponseGetFeedByFeedId2 instance. No method here converts between the two types.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.FeedModel;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseGetFeedByFeedId2 {

	@SerializedName("results")
	public ArrayList<FeedModel> results;

	/**
	 * Each field maps to the JSON key of the same name; an absent key leaves a number at 0 or 0.0
	 * and a String at null, so those defaults cannot be told apart from sent values.
	 */
	public class InnerFeedModel implements Serializable {
		/**
		 * An int flag, not a boolean, so Gson needs a JSON number here.
		 */
		@SerializedName("isTopFeed")
		public int isTopFeed;
		/**
		 * A double, so fractional coordinates keep their precision; longitude below is the paired
		 * value.
		 */
		@SerializedName("latitude")
		public double latitude;
		@SerializedName("category")
		public int category;
		@SerializedName("feedType")
		public int feedType;
		@SerializedName("feedId")
		public int feedId;
		@SerializedName("likedUserId")
		public int likedUserId;
		@SerializedName("commentSum")
		public int commentSum;
		@SerializedName("likeSum")
		public int likeSum;
		@SerializedName("shareSum")
		public int shareSum;
		@SerializedName("teamId")
		public int teamId;
		@SerializedName("userId")
		public int userId;
		/**
		 * A long, so values above 2,147,483,647 still fit; Gson rejects a number with a nonzero
		 * fraction here, as for reviewTime.
		 */
		@SerializedName("createTime")
		public long createTime;
		@SerializedName("reviewTime")
		public long reviewTime;
		@SerializedName("teamLogoUrl")
		public String teamLogoUrl;
		@SerializedName("feedContent")
		public String feedContent;
		@SerializedName("locationName")
		public String locationName;
		@SerializedName("userName")
		public String userName;
		@SerializedName("teamName")
		public String teamName;
		/**
		 * An int code set by the server; no constant or check here limits its range.
		 */
		@SerializedName("relationType")
		public int relationType;
		@SerializedName("longitude")
		public double longitude;

		/**
		 * The accessors below only read or write the matching public field, with no checks or
		 * conversion, so they and direct field access are interchangeable.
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

		public String getTeamLogoUrl() {
			return teamLogoUrl;
		}

		public String getTeamName() {
			return teamName;
		}

		public String getUserName() {
			return userName;
		}

		public int getRelationType() {
			return relationType;
		}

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

		public void setRelationType(int relationType) {
			this.relationType = relationType;
		}

	}
}
