/*
 * Holds one user record parsed by Gson: gender, region, photo URL, update time, id, name and a
 * whatsUp string. The fields are private, yet Gson fills them by reflection through each
 * @SerializedName key. The setters are therefore needed only by code that builds or edits an
 * instance itself.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class SchoolActiveUserModel {

    @SerializedName("gender")
    private int gender;

    @SerializedName("locatedRegion")
    private String locatedRegion;

    @SerializedName("profilePhotoUrl")
    private String profilePhotoUrl;

    /**
     * updateTime is the only long here and is returned unchanged. A missing key leaves it at 0, as
     * it leaves the ints at 0 and the Strings at null.
     */
    @SerializedName("updateTime")
    private long updateTime;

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

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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
