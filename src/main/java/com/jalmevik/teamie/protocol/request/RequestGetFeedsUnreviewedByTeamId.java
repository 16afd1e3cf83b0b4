/*
 * Names a team and a previousFeedId cursor for a team feed query and writes both as form
 * parameters. The fields are package-private, so outside this package only the constructor sets
 * them.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

/**
 * 获取团的未审核的动态
 */
public class RequestGetFeedsUnreviewedByTeamId {

    @SerializedName("teamId")
    int teamId;

    @SerializedName("previousFeedId")
    int previousFeedId;

    public RequestGetFeedsUnreviewedByTeamId(int teamId, int previousFeedId) {
        this.teamId = teamId;
        this.previousFeedId = previousFeedId;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        params.put("previousFeedId", previousFeedId);
        return params;
    }
}
