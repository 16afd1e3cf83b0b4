/*
 * Pairs a user id with a long previousTime cursor; getParams sends them under userId and
 * previousTime in a new RequestParams on each call.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetLikesToUserByUserId2 {
    @SerializedName("userId")
    public int userId;
    @SerializedName("previpreviousTimeousLikeId")
    public long previousTime;

    /**
     * previous_time is a long, so an int passed by a caller widens without loss.
     */
    public RequestGetLikesToUserByUserId2(int user_id, long previous_time) {
        userId = user_id;
        previousTime = previous_time;
    }


    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("previousTime", previousTime);
        return params;
    }
}
