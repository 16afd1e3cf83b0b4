/*
 * Holds user, team and an int page number and copies all three into a new RequestParams on each
 * getParams call.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFollowersByTeamId {

    @SerializedName("userId")
    public int userId;
    @SerializedName("teamId")
    public int teamId;
    @SerializedName("page")
    public int page;

    /**
     * The page value is stored as given, with no lower bound, so zero or negative values reach the
     * request unchanged.
     */
    public RequestGetFollowersByTeamId(int userId, int teamId, int page) {

        this.userId = userId;
        this.teamId = teamId;
        this.page = page;

    }


    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("teamId", teamId);
        params.put("page", page);
        return params;
    }
}
