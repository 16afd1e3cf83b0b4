/*
 * Reads a Gson reply whose "results" array becomes InnerCategoryModel items, each holding an icon
 * URL, an ordering number, an auth value, an id and a name. Gson matches every JSON key to the
 * string in SerializedName, so a Java field can be renamed safely but the key string must match
 * what the JSON sends.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseGetTeamCategories2 {

    @SerializedName("results")
    public List<InnerCategoryModel> results;

    /**
     * Fields are package-private, so code outside this package reaches them only through the
     * getters and setters below; creating one in Java needs an enclosing outer instance.
     */
    public class InnerCategoryModel {

    @SerializedName("iconUrl")
    String iconUrl;
    /**
     * The int fields read 0 when their key is missing from the JSON.
     */
    @SerializedName("sequenceId")
    int sequenceId;
    @SerializedName("teamCategoryAuth")
    int teamCategoryAuth;
    @SerializedName("teamCategoryId")
    int teamCategoryId;
    @SerializedName("teamCategoryName")
    String teamCategoryName;


    public String getIconUrl() {
        return iconUrl;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public int getTeamCategoryAuth() {
        return teamCategoryAuth;
    }

    public int getTeamCategoryId() {
        return teamCategoryId;
    }

    public String getTeamCategoryName() {
        return teamCategoryName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setSequenceId(int sequenceId) {
        this.sequenceId = sequenceId;
    }

    public void setTeamCategoryAuth(int teamCategoryAuth) {
        this.teamCategoryAuth = teamCategoryAuth;
    }

    public void setTeamCategoryId(int teamCategoryId) {
        this.teamCategoryId = teamCategoryId;
    }

    public void setTeamCategoryName(String teamCategoryName) {
        this.teamCategoryName = teamCategoryName;
    }
}
}
