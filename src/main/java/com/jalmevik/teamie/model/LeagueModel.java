/*
 * Holds one league record as Gson reads it from JSON. Gson fills each field from the key named in
 * its @SerializedName by reflection, so parsing does not go through the accessors. The getters and
 * setters only return or overwrite those same fields, with no checks.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class LeagueModel {

    /**
     * A key absent from the JSON leaves an int field at 0 and a String field at null, so callers
     * cannot tell an absent key from a real zero count.
     */
    @SerializedName("leagueId")
    public int leagueId;

    @SerializedName("leagueName")
    public String leagueName;

    @SerializedName("userSum")
    public int userSum;

    @SerializedName("teamSum")
    public int teamSum;

    @SerializedName("feedSum")
    public int feedSum;

    @SerializedName("backgroundUrl")
    public String backgroundUrl;

    @SerializedName("noticeTeamId")
    public int noticeTeamId;
    public int getFeedSum() {
        return feedSum;
    }

    public int getLeagueId() {
        return leagueId;
    }

    public int getNoticeTeamId() {
        return noticeTeamId;
    }

    public int getTeamSum() {
        return teamSum;
    }

    public int getUserSum() {
        return userSum;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setFeedSum(int feedSum) {
        this.feedSum = feedSum;
    }

    public void setLeagueId(int leagueId) {
        this.leagueId = leagueId;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public void setNoticeTeamId(int noticeTeamId) {
        this.noticeTeamId = noticeTeamId;
    }

    public void setTeamSum(int teamSum) {
        this.teamSum = teamSum;
    }

    public void setUserSum(int userSum) {
        this.userSum = userSum;
    }
}
