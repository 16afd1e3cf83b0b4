/*
 * Names one feed for a given user and exposes both ids as form parameters, written feedId first
 * and then userId.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFeedByFeedId {
    @SerializedName("feedId")
    public int feedId;
    @SerializedName("userId")
    public int userId;

    /**
     * The constructor takes feedId first, then userId; both are int, so swapping them still
     * compiles.
     */
    public RequestGetFeedByFeedId(int feedId, int userId) {
        this.feedId = feedId;
        this.userId = userId;
    }


    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("feedId", feedId);
        params.put("userId", userId);
        return params;
    }
}
