package com.jalmevik.teamie.model.notification.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One notification to the user (type 1 invite, 4 join application, 6 feed, 7 owner change, ...),
 * with the sender, the team (tid) and the feed (fid) it is about. unread and untreated are local
 * state kept by NoticesDatabase, not sent by the server.
 */
public class UserNotificationBaseModel implements Serializable {
    /**
     * objectId is a String, unlike the int ids tid, fid and fromUid.
     */
    @SerializedName("objectId")
    public String objectId;
    @SerializedName("type")
    public int type;
    @SerializedName("status")
    public int status;
    @SerializedName("tid")
    public int tid;
    @SerializedName("teamName")
    public String teamName;
    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;
    @SerializedName("fid")
    public int fid;
    @SerializedName("fromUid")
    public int fromUid;
    @SerializedName("fromUserName")
    public String fromUserName;
    @SerializedName("fromUserProfilePhotoUrl")
    public String fromUserProfilePhotoUrl;
    /**
     * The relation values before and after the change, passed through uninterpreted.
     */
    @SerializedName("oldRelation")
    public int oldRelation;
    @SerializedName("newRelation")
    public int newRelation;
    @SerializedName("message")
    public String message;
    /**
     * This key is "timestamp", not "createTime" as in the other models.
     */
    @SerializedName("timestamp")
    public long timestamp;
    /**
     * Gson still matches unannotated fields by their own names, so a JSON "unread" or "untreated"
     * key would fill these; otherwise they stay 0 until NoticesDatabase sets them.
     */
    public int unread;
    public int untreated;

    public String getObjectId() {
        return objectId;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getTid() {
        return tid;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public int getFid() {
        return fid;
    }

    public int getFromUid() {
        return fromUid;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserProfilePhotoUrl() {
        return fromUserProfilePhotoUrl;
    }

    public int getOldRelation() {
        return oldRelation;
    }

    public int getNewRelation() {
        return newRelation;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getUnread() {
        return unread;
    }

    public int getUntreated() {
        return untreated;
    }

    /**
     * status is the only server field with a setter; it changes when a notification is handled.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setUntreated(int untreated) {
        this.untreated = untreated;
    }
}
