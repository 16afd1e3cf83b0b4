/*
 * Maps a chat contact from JSON, holding an avatar address, a nickname, an HXUserId string and an
 * update time, each with a plain getter and setter.
 */
package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

public class ContactModel {
    @SerializedName("avatar")
    public String avatar;

    @SerializedName("nick")
    public String nick;

    @SerializedName("HXUserId")
    public String HXUserId;

    /**
     * updateTime is a long, and Gson leaves it at 0 when the key is missing.
     */
    @SerializedName("updateTime")
    public long updateTime;

    public String getAvatar() {
        return avatar;
    }

    public String getNick() {
        return nick;
    }

    public String getHXUserId() {
        return HXUserId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public void setHXUserId(String HXUserId) {
        this.HXUserId = HXUserId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
