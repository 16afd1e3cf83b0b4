package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

/**
 * A new follower (relationType 1) or member of one of the user's teams.
 */
public class ComerModel {
    /**
     * The team fields name the user's team; the user fields name the newcomer.
     */
    @SerializedName("teamId")
    public int teamId;
    @SerializedName("teamName")
    public String teamName;
    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;
    @SerializedName("userId")
    public int userId;
    @SerializedName("userName")
    public String userName;
    @SerializedName("userProfilePhotoUrl")
    public String userProfilePhotoUrl;
    /**
     * 1 marks a follower; any other value is a team member.
     */
    @SerializedName("relationType")
    public int relationType;
    @SerializedName("createTime")
    public long createTime;

    public int getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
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

    public int getRelationType() {
        return relationType;
    }

    public long getCreateTime() {
        return createTime;
    }
}
