/*
 * Holds a school id, a user id and a long previousReviewTime in package-private fields and writes
 * all three into form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetNoticeBySchoolId {
    @SerializedName("schoolId")
    int schoolId;
    @SerializedName("userId")
    int userId;
    @SerializedName("previousReviewTime")
    long previousReviewTime;

    /**
     * The constructor takes userId before schoolId, the reverse of field order; both are int, so a
     * swap compiles silently.
     */
    public RequestGetNoticeBySchoolId(int userId, int schoolId, long previousReviewTime) {
        this.schoolId = schoolId;
        this.userId = userId;
        this.previousReviewTime = previousReviewTime;
    }

    /**
     * Sends the long value under previousReviewTime.
     */
    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        // The values are written in the order userId, schoolId, previousReviewTime into a fresh
        // RequestParams.
        params.put("userId", userId);
        params.put("schoolId", schoolId);
        params.put("previousReviewTime", previousReviewTime);
        return params;
    }
}
