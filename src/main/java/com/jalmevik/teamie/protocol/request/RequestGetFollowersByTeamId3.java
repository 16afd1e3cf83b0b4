/*
 * Names a user and a team and pages by a long previousTime rather than a page index. getParams
 * sends userId, teamId and previousTime as form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFollowersByTeamId3 {

    @SerializedName("userId")
    public int userId;
    @SerializedName("teamId")
    public int teamId;
    @SerializedName("previousTime")
    public long previousTime;

    public RequestGetFollowersByTeamId3(int userId, int teamId, long previousTime) {

        this.userId = userId;
        this.teamId = teamId;
        this.previousTime = previousTime;

    }


    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("teamId", teamId);
        // The long overload of put keeps the full 64-bit time value.
        params.put("previousTime", previousTime);
        return params;
    }
}
