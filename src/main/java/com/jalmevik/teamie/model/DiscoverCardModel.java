/*
 * Holds one card's content parsed by Gson. It has two type codes, cardType and setType, a card
 * title and text, and a team's logo, name, text and two ints, teamConcern and teamMember. All
 * fields are private and are reached through get and put pairs.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class DiscoverCardModel {
    /**
     * cardType and setType are plain ints with no checks, so any value in the JSON is stored as
     * sent, and an unknown code is left to the caller to handle.
     */
    @SerializedName("cardType")
    private int cardType;

    @SerializedName("setType")
    private int setType;

    @SerializedName("cardText")
    private String cardText;

    @SerializedName("cardTitle")
    private String cardTitle;

    @SerializedName("teamLogoUrl")
    private String teamLogoUrl;

    /**
     * Like the other int fields, teamConcern and teamMember read as 0 when their key is missing,
     * while the String fields read as null.
     */
    @SerializedName("teamConcern")
    private int teamConcern;

    @SerializedName("teamMember")
    private int teamMember;

    @SerializedName("teamName")
    private String teamName;

    @SerializedName("teamText")
    private String teamText;

    public int getCardType() {
        return this.cardType;
    }

    public void putCardType(int cardType) {
        this.cardType =cardType;
    }

    public int getSetType() {
        return this.setType;
    }

    public void putSetType(int setType) {
        this.setType = setType;
    }

    public String getCardText() {
        return this.cardText;
    }

    public void putCardText(String cardText) {
        this.cardText = cardText;
    }

    public String getCardTitle() {
        return this.cardTitle;
    }

    public void putCardTitle(String cardTitle) {
        this.cardTitle = cardTitle;
    }

    public String getTeamLogoUrl() {
        return this.teamLogoUrl;
    }

    public void putTeamLogoUrl(String teamLogoUrl) {
        this.teamLogoUrl = teamLogoUrl;
    }

    public int getTeamConcern() {
        return this.teamConcern;
    }

    public void putTeamConcern(int teamConcern) {
        this.teamConcern = teamConcern;
    }

    public int getTeamMember() {
        return this.teamMember;
    }

    public void putTeamMember(int teamMember) {
        this.teamMember = teamMember;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public void putTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamText() {
        return this.teamText;
    }

    public void putTeamText(String teamText) {
        this.teamText = teamText;
    }
}
