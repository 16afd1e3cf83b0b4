/*
 * Pairs a user id with a previousLikeId cursor and sends both as form parameters through
 * getParams, using the same keys as the Gson annotations.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetLikesToUserByUserId {
    @SerializedName("userId")
    public int userId;
    @SerializedName("previousLikeId")
    public int previousLikeId;

    /**
     * Snake-case arguments map straight onto the fields with no checks.
     */
    public RequestGetLikesToUserByUserId(int user_id, int previous_like_id) {
        userId = user_id;
        previousLikeId = previous_like_id;
    }


    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("previousLikeId", previousLikeId);
        return params;
    }
}
