/*
 * Carries one team member record parsed by Gson, with each field bound to the JSON key in its
 * annotation. The setters and getters simply overwrite and return those fields. There is no
 * constructor logic, so a new instance starts with zero ids and null strings until Gson or a
 * setter fills it.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class MemberModel {
    @SerializedName("userId")
    public int userId;
    @SerializedName("gender")
    public int gender;
    @SerializedName("relationType")
    public int relationType;
    @SerializedName("teamId")
    public int teamId;
    /**
     * createTime is a long, unlike the int ids, so it can hold values beyond the int range; no
     * unit is applied here.
     */
    @SerializedName("createTime")
    public long createTime;
    @SerializedName("profilePhotoUrl")
    public String profilePhotoUrl;
    @SerializedName("userName")
    public String userName;
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setProfilePhotoUrl(String profilePhotoUrl) {
        this.profilePhotoUrl = profilePhotoUrl;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGender() {
        return gender;
    }

    public int getRelationType() {
        return relationType;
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

    public String getProfilePhotoUrl() {
        return profilePhotoUrl;
    }

    public String getUserName() {
        return userName;
    }

}
