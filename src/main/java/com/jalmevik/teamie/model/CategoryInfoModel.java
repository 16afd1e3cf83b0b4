/*
 * Carries one team category entry parsed by Gson: its order, id, icon address and name, with a get
 * and a put method for each field.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class CategoryInfoModel {
    /**
     * These fields have package-level access, so classes outside this package reach them only
     * through the methods. A key missing from the JSON leaves an int at 0 and a String at null.
     */
    @SerializedName("sequenceId")
    int sequenceId;

    @SerializedName("teamCategoryId")
    int teamCategoryId;

    @SerializedName("iconUrl")
    String iconUrl;

    @SerializedName("teamCategoryName")
    String teamCategoryName;

    public int getSequenceId() {
        return sequenceId;
    }

    public void putSequenceId(int sequence) {
        this.sequenceId = sequence;
    }

    public int getTeamCategoryId() {
        return teamCategoryId;
    }

    public void putTeamCategoryIdd(int teamCategoryId) {
        this.teamCategoryId = teamCategoryId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void putIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getTeamCategoryName() {
        return teamCategoryName;
    }

    public void putTeamCategoryName(String teamCategoryName) {
        this.teamCategoryName = teamCategoryName;
    }
}
