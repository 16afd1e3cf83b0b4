package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body recording a team share; shareType is passed to the server unchanged, as for feeds.
 */
public class RequestShareTeam {
    @SerializedName("userId")
    int userId;
    @SerializedName("teamId")
    int teamId;
    @SerializedName("shareType")
    int shareType;

    /**
     * shareType is sent as given with no range check, so callers must pass values the server
     * knows.
     */
    public RequestShareTeam(int userId, int teamId, int shareType) {
        this.userId = userId;
        this.teamId = teamId;
        this.shareType = shareType;
    }
}
