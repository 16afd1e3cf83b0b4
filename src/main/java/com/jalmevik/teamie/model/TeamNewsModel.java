/*
 * Gson data holder for one team: an int id and three long values read from the keys
 * applyJoinTeamMessageTopNewTime, reviewingFeedTopNewTime and teamMessageTopNewTime, reachable
 * through public fields or matching getters and setters, with no checks or conversion.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

//消息未读取的团队news模型，用于返回消息小红点
public class TeamNewsModel {

    @SerializedName("teamId")
    public int teamId;
    @SerializedName("applyJoinTeamMessageTopNewTime")
    public long applyJoinTeamMessageTopNewTime;
    @SerializedName("reviewingFeedTopNewTime")
    public long reviewingFeedTopNewTime;
    @SerializedName("teamMessageTopNewTime")
    public long teamMessageTopNewTime;

    public int getTeamId() {
        return teamId;
    }

    public long getApplyJoinTeamMessageTopNewTime() {
        return applyJoinTeamMessageTopNewTime;
    }

    public long getReviewingFeedTopNewTime() {
        return reviewingFeedTopNewTime;
    }

    public long getTeamMessageTopNewTime() {
        return teamMessageTopNewTime;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setApplyJoinTeamMessageTopNewTime(long applyJoinTeamMessageTopNewTime) {
        this.applyJoinTeamMessageTopNewTime = applyJoinTeamMessageTopNewTime;
    }

    public void setReviewingFeedTopNewTime(long reviewingFeedTopNewTime) {
        this.reviewingFeedTopNewTime = reviewingFeedTopNewTime;
    }

    public void setTeamMessageTopNewTime(long teamMessageTopNewTime) {
        this.teamMessageTopNewTime = teamMessageTopNewTime;
    }
}
