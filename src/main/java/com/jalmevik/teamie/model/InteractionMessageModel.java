/*
 * Holds one interaction message parsed by Gson. It has a team given by tid, name and logo, and the
 * senders as parallel id, name and photo lists with a separate total. It also has the related feed
 * id and feed type, a comment id, a content brief, a type code, an unread count, an object id and
 * a timestamp. The team and sender fields use the same keys as ComerMessageModel. Getters and
 * setters read or replace fields directly.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InteractionMessageModel {

    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("tid")
    public int tid;

    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;

    @SerializedName("teamName")
    public String teamName;

    /**
     * The three from lists are separate JSON arrays, and nothing ties their lengths together. Each
     * is null when its key is missing, so an index that is valid in one list is not proven valid
     * in another.
     */
    @SerializedName("fromUid")
    public List<Integer> fromUid;

    @SerializedName("fromUserName")
    public List<String> fromUserName;

    @SerializedName("fromUserProfilePhotoUrl")
    public List<String> fromUserProfilePhotoUrl;

    /**
     * fromUserSum is supplied by the JSON, not computed from the lists, so it can exceed their
     * sizes, for example 12 with a three-entry fromUid.
     */
    @SerializedName("fromUserSum")
    public int fromUserSum;

    @SerializedName("feedId")
    public int feedId;

    @SerializedName("type")
    public int type;

    /**
     * commentId and feedId read as 0 when their keys are absent, so a 0 here can also mean the key
     * was missing.
     */
    @SerializedName("commentId")
    public int commentId;

    @SerializedName("contentBrief")
    public String contentBrief;

    @SerializedName("unread")
    public int unread;

    @SerializedName("objectId")
    public String objectId;

    @SerializedName("feedType")
    public int feedType;

    public int getFromUserSum() {
        return fromUserSum;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCommentId() {
        return commentId;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    public int getFeedType() {
        return feedType;
    }

    public int getUnread() {
        return unread;
    }

    public List<Integer> getFromUid() {
        return fromUid;
    }

    public List<String> getFromUserName() {
        return fromUserName;
    }

    public List<String> getFromUserProfilePhotoUrl() {
        return fromUserProfilePhotoUrl;
    }

    public String getContentBrief() {
        return contentBrief;
    }

    public void setFromUserSum(int fromUserSum) {
        this.fromUserSum = fromUserSum;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTeamLogoUrl(String teamLogoUrl) {
        this.teamLogoUrl = teamLogoUrl;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setContentBrief(String contentBrief) {
        this.contentBrief = contentBrief;
    }

    /**
     * Each list setter stores the given list itself, not a copy, so later changes the caller makes
     * to it show here too.
     */
    public void setFromUid(List<Integer> fromUid) {
        this.fromUid = fromUid;
    }

    public void setFromUserName(List<String> fromUserName) {
        this.fromUserName = fromUserName;
    }

    public void setFromUserProfilePhotoUrl(List<String> fromUserProfilePhotoUrl) {
        this.fromUserProfilePhotoUrl = fromUserProfilePhotoUrl;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }
}
