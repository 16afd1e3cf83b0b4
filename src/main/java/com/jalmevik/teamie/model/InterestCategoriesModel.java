/*
 * A read-only category entry parsed by Gson, holding an order, an id, a name and a cover address
 * in private fields with getters only.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class InterestCategoriesModel {

    @SerializedName("sequenceId")
    private int sequenceId;

    @SerializedName("teamCategoryId")
    private int teamCategoryId;

    @SerializedName("teamCategoryName")
    private String teamCategoryName;

    @SerializedName("coverUrl")
    private String coverUrl;

    /**
     * getCoverUri returns the coverUrl String unchanged and builds no Uri object.
     */
    public String getCoverUri() {
        return coverUrl;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public int getTeamCategoryId() {
        return teamCategoryId;
    }

    public String getTeamCategoryName() {
        return teamCategoryName;
    }
}
