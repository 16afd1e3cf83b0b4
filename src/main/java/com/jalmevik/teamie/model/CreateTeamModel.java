/*
 * Bundles a team's settings as public fields with no accessors: ids, name, logo, two category
 * numbers, slogan, review, shape and colour codes, a background and a region. Callers set and read
 * the fields directly, and Gson reads or writes each one under its own key.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class CreateTeamModel {

    @SerializedName("submitType")
    public int submitType;

    @SerializedName("teamId")
    public int teamId;

    @SerializedName("teamDisplayId")
    public String teamDisplayId;

    @SerializedName("ownerUserId")
    public int ownerUserId;

    @SerializedName("creatorUserId")
    public int creatorUserId;

    @SerializedName("teamName")
    public String teamName;

    @SerializedName("logoUrl")
    public String logoUrl;

    @SerializedName("category1")
    public int category1;

    @SerializedName("category2")
    public int category2;

    @SerializedName("slogan")
    public String slogan;

    @SerializedName("reviewType")
    public int reviewType;

    @SerializedName("logoShape")
    public int logoShape;

    @SerializedName("colorStyle")
    public int colorStyle;

    @SerializedName("backgroundUrl")
    public String backgroundUrl;

    @SerializedName("locatedRegion")
    public String locatedRegion;
}
