/*
 * Holds one school record parsed by Gson: id, name, a league flag, and the same counter,
 * background and notice-team keys that LeagueModel uses. The accessors read and write the fields
 * directly with no checks. Gson fills even the private fields by reflection.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class SchoolModel {

    @SerializedName("schoolId")
    private int schoolId;

    @SerializedName("schoolName")
    private String schoolName;

    /**
     * enableLeague is public while the other fields are private, so it can be set directly or
     * through setEnableLeague; its int values are not interpreted here.
     */
    @SerializedName("enableLeague")
    public int enableLeague;

    @SerializedName("userSum")
    private int userSum;

    @SerializedName("teamSum")
    private int teamSum;

    @SerializedName("feedSum")
    private int feedSum;

    @SerializedName("backgroundUrl")
    private String backgroundUrl;

    /**
     * noticeTeamId is a plain int, so it reads 0 both when the key is missing and when the JSON
     * sends 0.
     */
    @SerializedName("noticeTeamId")
    private int noticeTeamId;


    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public int getFeedSum() {
        return feedSum;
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

    public int getEnableLeague(){return enableLeague;}

    public void setFeedSum(int feedSum) {
        this.feedSum = feedSum;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public void setNoticeTeamId(int noticeTeamId) {
        this.noticeTeamId = noticeTeamId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public void setTeamSum(int teamSum) {
        this.teamSum = teamSum;
    }

    public void setUserSum(int userSum) {
        this.userSum = userSum;
    }

    public void setEnableLeague(int enableLeague) {
        this.enableLeague = enableLeague;
    }
}
