package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

/**
 * One team colour the server offers; colorId is the value RequestUpdateTeamColor sends.
 */
public class TeamThemeColor {
    @SerializedName("colorId")
    public int colorId;
    /**
     * The colour string as the server sends it; nothing here parses it.
     */
    @SerializedName("color")
    public String color;
}
