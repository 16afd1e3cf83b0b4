/*
 * Holds one message entry parsed by Gson: an object id, a timestamp, a team given by tid, name and
 * logo, a type code and an unread count. The senders arrive as three parallel lists of ids, names
 * and photo addresses, plus a separate fromUserSum total. Getters and setters only read and
 * replace fields.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComerMessageModel {
    @SerializedName("objectId")
    public String objectId;

    /**
     * timestamp is a long, so values above the int maximum of 2147483647 parse without overflow.
     */
    @SerializedName("timestamp")
    public long timestamp;

    @SerializedName("tid")
    public int tid;

    @SerializedName("type")
    public int type;

    @SerializedName("unread")
    public int unread;

    @SerializedName("teamLogoUrl")
    public String teamLogoUrl;

    @SerializedName("teamName")
    public String teamName;

    /**
     * Nothing here ties the three from lists together. Each is its own JSON array, and any of them
     * is null when its key is absent.
     */
    @SerializedName("fromUid")
    public List<Integer> fromUid;

    @SerializedName("fromUserName")
    public List<String> fromUserName;

    @SerializedName("fromUserProfilePhotoUrl")
    public List<String> fromUserProfilePhotoUrl;

    /**
     * fromUserSum comes straight from the JSON and is not derived from the list sizes, so a count
     * of 5 can arrive with three ids in fromUid.
     */
    @SerializedName("fromUserSum")
    public int fromUserSum;

    public String getTeamName() {
        return teamName;
    }

    public String getTeamLogoUrl() {
        return teamLogoUrl;
    }

    public int getUnread() {
        return unread;
    }

    public int getTid() {
        return tid;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getFromUid() {
        return fromUid;
    }

    public int getFromUserSum() {
        return fromUserSum;
    }

    public List<String> getFromUserName() {
        return fromUserName;
    }

    public List<String> getFromUserProfilePhotoUrl() {
        return fromUserProfilePhotoUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getObjectId() {
        return objectId;
    }

    /**
     * The setter keeps the list it is given, not a copy, so later changes to that list show
     * through this object.
     */
    public void setFromUid(List<Integer> fromUid) {
        this.fromUid = fromUid;
    }

    public void setFromUserSum(int fromUserSum) {
        this.fromUserSum = fromUserSum;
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

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTeamLogoUrl(String teamLogoUrl) {
        this.teamLogoUrl = teamLogoUrl;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }
}
