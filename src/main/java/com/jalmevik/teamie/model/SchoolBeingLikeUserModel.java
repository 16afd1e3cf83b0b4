/*
 * Holds one user record parsed by Gson, with the same keys as SchoolActiveUserModel except that
 * likeSum takes the place of updateTime. Gson fills the private fields directly, so parsing does
 * not depend on the setters.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class SchoolBeingLikeUserModel {


    @SerializedName("gender")
    private int gender;

    /**
     * Unlike the other fields, likeSum is public, so callers can change it without setLikeSum.
     * Both paths write the same field, and nothing checks for negative values.
     */
    @SerializedName("likeSum")
    public int likeSum;

    @SerializedName("locatedRegion")
    private String locatedRegion;

    @SerializedName("profilePhotoUrl")
    private String profilePhotoUrl;

    @SerializedName("userId")
    private int userId;

    @SerializedName("userName")
    private String userName;

    @SerializedName("whatsUp")
    private String whatsUp;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getLikeSum() {
        return likeSum;
    }

    public void setLikeSum(int likeSum) {
        this.likeSum = likeSum;
    }

    public String getLocatedRegion() {
        return locatedRegion;
    }

    public void setLocatedRegion(String locatedRegion) {
        this.locatedRegion = locatedRegion;
    }

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getWhatsUp() {
        return whatsUp;
    }

    public void setWhatsUp(String whatsUp) {
        this.whatsUp = whatsUp;
    }
}
