/*
 * Asks for team members paged by two cursors together, a long previousTime and an int
 * previousRelationType, along with user and team ids. getParams copies all four into form
 * parameters under the Gson key names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetMembersByTeamId3 {
    @SerializedName("userId")
    public int userId;
    @SerializedName("teamId")
    public int teamId;
    @SerializedName("previousTime")
    public long previousTime;
    @SerializedName("previousRelationType")
    public int previousRelationType;

    /**
     * The constructor takes its arguments in field order. It has no defaults, so both cursor
     * values must always be supplied.
     */
    public RequestGetMembersByTeamId3(int userId, int teamId, long previousTime, int previousRelationType) {
        this.userId = userId;
        this.teamId = teamId;
        this.previousTime = previousTime;
        this.previousRelationType = previousRelationType;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("teamId", teamId);
        params.put("previousTime", previousTime);
        params.put("previousRelationType", previousRelationType);
        return params;
    }
}
