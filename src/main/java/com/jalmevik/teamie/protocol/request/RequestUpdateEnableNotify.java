package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

/**
 * Per-team notification switch for a user; enableNotify is an integer flag.
 */
public class RequestUpdateEnableNotify {
    @SerializedName("userId")
    public int userId;
    @SerializedName("teamId")
    public int teamId;
    @SerializedName("enableNotify")
    public int enableNotify;

    public RequestUpdateEnableNotify(int userId, int teamId, int enableNotify) {
        this.userId = userId;
        this.teamId = teamId;
        this.enableNotify = enableNotify;
    }
}
