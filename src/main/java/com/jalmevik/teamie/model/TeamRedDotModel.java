/*
 * Gson data holder for one team's red-dot state: an id plus team, apply, review and message flags,
 * each with an is-getter and a setter; no flag is derived from another here, so each is exactly
 * what the JSON or a setter gave it.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

//团队小红点模型，用于返回各类消息的小红点状态
public class TeamRedDotModel {

    @SerializedName("teamId")
    public int teamId;
    /**
     * Every flag starts false, so a key absent from the JSON, or a model built in code and never
     * set, reports no dot.
     */
    @SerializedName("teamRedDot")
    public boolean teamRedDot = false;
    @SerializedName("applyRedDot")
    public boolean applyRedDot = false;
    @SerializedName("reviewRedDot")
    public boolean reviewRedDot = false;
    @SerializedName("messageRedDot")
    public boolean messageRedDot = false;

    public int getTeamId() {
        return teamId;
    }

    public boolean isApplyRedDot() {
        return applyRedDot;
    }

    public boolean isMessageRedDot() {
        return messageRedDot;
    }

    public boolean isReviewRedDot() {
        return reviewRedDot;
    }

    public boolean isTeamRedDot() {
        return teamRedDot;
    }

    public void setApplyRedDot(boolean applyRedDot) {
        this.applyRedDot = applyRedDot;
    }

    public void setMessageRedDot(boolean messageRedDot) {
        this.messageRedDot = messageRedDot;
    }

    public void setReviewRedDot(boolean reviewRedDot) {
        this.reviewRedDot = reviewRedDot;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    public void setTeamRedDot(boolean teamRedDot) {
        this.teamRedDot = teamRedDot;
    }
}
