/*
 * Carries a user id and a long previousReviewTime and turns both into form parameters under their
 * Gson key names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFeedsFollowed {

    @SerializedName("userId")
    public int userId;
    @SerializedName("previousReviewTime")
    public long previousReviewTime;

    /**
     * This private no-argument constructor stops other classes from making a request without
     * values, while Gson can still instantiate the class through it by reflection.
     */
    private RequestGetFeedsFollowed() {
    }

    public RequestGetFeedsFollowed(int userId, long previousReviewTime) {
        this.userId = userId;
        this.previousReviewTime = previousReviewTime;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("previousReviewTime", previousReviewTime);
        return params;
    }
}
