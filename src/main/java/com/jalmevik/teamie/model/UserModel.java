package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the server sends it. The fields are public because UsersDatabase reads and writes
 * them directly; it travels between screens as a Serializable extra.
 */
public class UserModel implements Serializable {
    /**
     * Gson leaves any absent key at its default, so a missing int reads as 0 and a missing string
     * as null. userId 0 therefore also means "not sent".
     */
    @SerializedName("userId")
    public int userId;
    @SerializedName("phoneCountryCode")
    public int phoneCountryCode;
    @SerializedName("gender")
    public int gender;
    @SerializedName("relationType")
    public int relationType;
    @SerializedName("teamId")
    public int teamId;
    @SerializedName("joinedTeamsSum")
    public int joinedTeamsSum;
    @SerializedName("followedTeamsSum")
    public int followedTeamsSum;
    @SerializedName("postedFeedsSum")
    public int postedFeedsSum;
    @SerializedName("beingLikedSum")
    public int beingLikedSum;
    @SerializedName("schoolId")
    public int schoolId;
    /**
     * This field has a setter but no getter, so it is read only through the field.
     */
    @SerializedName("departmentId")
    public int departmentId;
    @SerializedName("enrollmentYear")
    public int enrollmentYear;
    /**
     * 1 when the user shows the school (league) pages; stored in the enableLeagueMode column.
     */
    @SerializedName("enableSchoolMode")
    public int enableSchoolMode;
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("updateTime")
    public long updateTime;
    /**
     * tokenExpireTime, timeStamp and randomNum have no accessors and are used only as public
     * fields.
     */
    @SerializedName("tokenExpireTime")
    public long tokenExpireTime;
    @SerializedName("timeStamp")
    public long timeStamp;
    @SerializedName("randomNum")
    public long randomNum;
    /**
     * A String kept separately from the numeric userId.
     */
    @SerializedName("userDisplayId")
    public String userDisplayId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("email")
    public String email;
    @SerializedName("phoneNumber")
    public String phoneNumber;
    @SerializedName("whatsUp")
    public String whatsUp;
    @SerializedName("profilePhotoUrl")
    public String profilePhotoUrl;
    @SerializedName("locatedRegion")
    public String locatedRegion;
    /**
     * password and token live in this object, so they travel wherever it goes, including the
     * Serializable extras passed between screens.
     */
    @SerializedName("password")
    public String password;
    /**
     * token has a getter but no setter; only Gson or direct field writes fill it.
     */
    @SerializedName("token")
    public String token;
    @SerializedName("wbUId")
    public String wbUId;
    @SerializedName("schoolName")
    public String schoolName;
    @SerializedName("departmentName")
    public String departmentName;

    public int getUserId() {
        return userId;
    }

    public String getUserDisplayId() {
        return userDisplayId;
    }

    public String getUserName() {
        return userName;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public int getGender() {
        return gender;
    }

    public String getWhatsUp() {
        return whatsUp;
    }

    public String getLocatedRegion() {
        return locatedRegion;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public int getEnrollmentYear() {
        return enrollmentYear;
    }

    public int getEnableSchoolMode() {
        return enableSchoolMode;
    }

    public String getWbUId() {
        return wbUId;
    }

    public int getBeingLikedSum() {
        return beingLikedSum;
    }

    public int getJoinedTeamsSum() {
        return joinedTeamsSum;
    }

    public int getFollowedTeamsSum() {
        return followedTeamsSum;
    }

    public int getPostedFeedsSum() {
        return postedFeedsSum;
    }

    /**
     * The setters copy values as given without checks. gender and enableSchoolMode take any int,
     * although only 1 is given a meaning for school mode.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserDisplayId(String userDisplayId) {
        this.userDisplayId = userDisplayId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setWhatsUp(String whatsUp) {
        this.whatsUp = whatsUp;
    }

    public void setLocatedRegion(String locatedRegion) {
        this.locatedRegion = locatedRegion;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setEnrollmentYear(int enrollmentYear) {
        this.enrollmentYear = enrollmentYear;
    }

    public void setEnableSchoolMode(int enableSchoolMode) {
        this.enableSchoolMode = enableSchoolMode;
    }

    public void setWbUId(String wbUId) {
        this.wbUId = wbUId;
    }

    public void setBeingLikedSum(int beingLikedSum) {
        this.beingLikedSum = beingLikedSum;
    }

    public void setJoinedTeamsSum(int joinedTeamsSum) {
        this.joinedTeamsSum = joinedTeamsSum;
    }

    public void setFollowedTeamsSum(int followedTeamsSum) {
        this.followedTeamsSum = followedTeamsSum;
    }

    public void setPostedFeedsSum(int postedFeedsSum) {
        this.postedFeedsSum = postedFeedsSum;
    }
}
