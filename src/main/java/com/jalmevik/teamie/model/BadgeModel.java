/*
 * Holds one user's badge counts as Gson reads them from JSON or writes them to it, with each
 * @SerializedName key matching its field name. Gson fills the public fields directly by
 * reflection, so the getters and setters serve app code and play no part in parsing.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class BadgeModel {
    @SerializedName("userId")
    public int userId;

    @SerializedName("newFollowerBadge")
    public int newFollowerBadge;

    @SerializedName("newMemberBadge")
    public int newMemberBadge;

    @SerializedName("noticeBadge")
    public int noticeBadge;

    @SerializedName("commentBadge")
    public int commentBadge;

    @SerializedName("likeBadge")
    public int likeBadge;

    /**
     * totalBadge is its own JSON value: nothing here adds the other counters into it, so a setter
     * call on one count leaves it unchanged.
     */
    @SerializedName("totalBadge")
    public int totalBadge;

    public int getCommentBadge() {
        return commentBadge;
    }

    public void setCommentBadge(int commentBadge) {
        this.commentBadge = commentBadge;
    }

    public int getLikeBadge() {
        return likeBadge;
    }

    public void setLikeBadge(int likeBadge) {
        this.likeBadge = likeBadge;
    }

    public int getTotalBadge() {
        return totalBadge;
    }

    public void setTotalBadge(int totalBadge) {
        this.totalBadge = totalBadge;
    }

    public int getNoticeBadge() {
        return noticeBadge;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getNewFollowerBadge() {
        return newFollowerBadge;
    }

    public void setNewFollowerBadge(int newFollowerBadge) {
        this.newFollowerBadge = newFollowerBadge;
    }

    public int getNewMemberBadge() {
        return newMemberBadge;
    }

    public void setNewMemberBadge(int newMemberBadge) {
        this.newMemberBadge = newMemberBadge;
    }

    public void setNoticeBadge(int noticeBadge) {
        this.noticeBadge = noticeBadge;
    }
}
