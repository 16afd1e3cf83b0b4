/*
 * Pairs a user id with a previousCommentId cursor and can send them either as JSON, through the
 * Gson names, or as form parameters.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetCommentsToUser {
    @SerializedName("userId")
    public int userId;
    @SerializedName("previousCommentId")
    public int previousCommentId;

    /**
     * Snake-case arguments map straight onto the camel-case fields with no range check, so zero or
     * negative ids pass through unchanged.
     */
    public RequestGetCommentsToUser(int user_id, int previous_comment_id) {
        userId = user_id;
        previousCommentId = previous_comment_id;
    }

    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("previousCommentId", previousCommentId);
        return params;
    }
}
