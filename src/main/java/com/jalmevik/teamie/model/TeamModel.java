/*
 * Holds one team record as Gson reads it: timestamps, creator and owner, region, slogan, two
 * categories each with an id and a name, images, display settings, counters and several int
 * settings. Each private field is bound to its JSON key, and Gson sets the fields by reflection.
 * Every getter and setter just returns or overwrites one field without checks. All fields are
 * primitives or Strings and the class implements Serializable, so default Java serialization
 * writes the whole object.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TeamModel implements Serializable{
    /**
     * updateTime and createTime are raw longs from the JSON. No unit or ordering between them is
     * enforced, and a missing key leaves 0.
     */
    @SerializedName("updateTime")
    private long updateTime;
    @SerializedName("createTime")
    private long createTime;
    /**
     * creatorUserId and ownerUserId are separate fields with separate setters, so changing one
     * never updates the other. ownerName is not kept in step with ownerUserId.
     */
    @SerializedName("creatorUserId")
    private int creatorUserId;
    @SerializedName("ownerUserId")
    private int ownerUserId;
    @SerializedName("ownerName")
    private String ownerName;
    @SerializedName("locatedRegion")
    private String locatedRegion;
    @SerializedName("slogan")
    private String slogan;
    /**
     * Each category is stored as an id and a name from separate keys. setCategory1 does not change
     * categoryName1, so code that changes an id must set the matching name itself; the same holds
     * for category2.
     */
    @SerializedName("category1")
    private int category1;
    @SerializedName("categoryName1")
    private String categoryName1;
    @SerializedName("category2")
    private int category2;
    @SerializedName("categoryName2")
    private String categoryName2;
    @SerializedName("backgroundUrl")
    private String backgroundUrl;
    @SerializedName("logoUrl")
    private String logoUrl;
    /**
     * logoShape and colorStyle are ints passed through unchanged; nothing here maps them to shapes
     * or colors.
     */
    @SerializedName("logoShape")
    private int logoShape;
    @SerializedName("colorStyle")
    private int colorStyle;
    @SerializedName("relationType")
    private int relationType;
    /**
     * The counts come from the JSON and are not recomputed. memberSum, followerSum and feedSum
     * stay as parsed until a setter or a fresh parse changes them.
     */
    @SerializedName("memberSum")
    private int memberSum;
    @SerializedName("followerSum")
    private int followerSum;
    @SerializedName("feedSum")
    private int feedSum;
    /**
     * reviewType, submitType, privateLevel and enableNotify are stored as received. No range is
     * checked, so any int, including a negative one, is accepted.
     */
    @SerializedName("reviewType")
    private int reviewType;
    @SerializedName("submitType")
    private int submitType;
    @SerializedName("privateLevel")
    private int privateLevel;
    @SerializedName("teamName")
    private String teamName;
    /**
     * teamId is an int, while teamDisplayId is a separate String; setting one does not derive or
     * change the other.
     */
    @SerializedName("teamId")
    private int teamId;
    @SerializedName("teamDisplayId")
    private String teamDisplayId;
    /**
     * schoolId is only an int; no SchoolModel object is held here.
     */
    @SerializedName("schoolId")
    private int schoolId;
    @SerializedName("enableNotify")
    private int enableNotify;

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public String getTeamDisplayId() {
        return teamDisplayId;
    }

    public void setTeamDisplayId(String teamDisplayId) {
        this.teamDisplayId = teamDisplayId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(int creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public int getOwnerUserId() {
        return ownerUserId;
    }

    public void setOwnerUserId(int ownerUserId) {
        this.ownerUserId = ownerUserId;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getLocatedRegion() {
        return locatedRegion;
    }

    public void setLocatedRegion(String locatedRegion) {
        this.locatedRegion = locatedRegion;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public int getCategory1() {
        return category1;
    }

    public void setCategory1(int category1) {
        this.category1 = category1;
    }

    public int getCategory2() {
        return category2;
    }

    public void setCategory2(int category2) {
        this.category2 = category2;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getLogoShape() {
        return logoShape;
    }

    public void setLogoShape(int logoShape) {
        this.logoShape = logoShape;
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public int getMemberSum() {
        return memberSum;
    }

    public void setMemberSum(int memberSum) {
        this.memberSum = memberSum;
    }

    public int getFollowerSum() {
        return followerSum;
    }

    public void setFollowerSum(int followerSum) {
        this.followerSum = followerSum;
    }

    public int getFeedSum() {
        return feedSum;
    }

    public void setFeedSum(int feedSum) {
        this.feedSum = feedSum;
    }

    public int getReviewType() {
        return reviewType;
    }

    public void setReviewType(int reviewType) {
        this.reviewType = reviewType;
    }

    public int getSubmitType() {
        return submitType;
    }

    public void setSubmitType(int submitType) {
        this.submitType = submitType;
    }

    public int getPrivateLevel() {
        return privateLevel;
    }

    public void setPrivateLevel(int privateLevel) {
        this.privateLevel = privateLevel;
    }

    public String getCategoryName1() {
        return categoryName1;
    }
    public String getCategoryName2() {
        return categoryName2;
    }

    public void setCategoryName2(String categoryName2) {
        this.categoryName2 = categoryName2;
    }

    public void setCategoryName1(String categoryName1) {
        this.categoryName1 = categoryName1;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public int getEnableNotify() {
        return enableNotify;
    }

    public void setEnableNotify(int enableNotify) {
        this.enableNotify = enableNotify;
    }
}
