/*
 * Holds a team's display data as Gson maps it from JSON keys of the same names: logo address,
 * name, display id, and member and follower totals. The fields are private, so other code reads
 * them through get methods and writes them through put methods.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class ClubDisplayModel {
    @SerializedName("logoUrl")
    private String logoUrl;

    @SerializedName("teamName")
    private String teamName;

    @SerializedName("teamDisplayId")
    private String teamDisplayId;

    /**
     * Both totals read as 0 when their key is missing, so 0 alone cannot tell an empty total from
     * an absent one.
     */
    @SerializedName("memberSum")
    private int memberSum;

    @SerializedName("followerSum")
    private int followerSum;

    public String getLogoUrl() {
        return this.logoUrl;
    }

    public void putLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public void putTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamDisplayId() {
        return this.teamDisplayId;
    }

    public void putTeamDisplayID(String teamDisplayId) {
        this.teamDisplayId = teamDisplayId;
    }

    public int getMemberSum() {
        return this.memberSum;
    }

    public void putMemberSum(int memberSum) {
        this.memberSum = memberSum;
    }

    public int getFollowerSum() {
        return this.followerSum;
    }

    public void putFollowerSum(int followerSum) {
        this.followerSum = followerSum;
    }
}
