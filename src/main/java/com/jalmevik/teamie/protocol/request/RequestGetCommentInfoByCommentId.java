/*
 * Holds a comment id and a user id and turns them into loopj form parameters through getParams;
 * the keys match the Gson names.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetCommentInfoByCommentId {
    @SerializedName("commentId")
    public int commentId;
    @SerializedName("userId")
    public int userId;

    public RequestGetCommentInfoByCommentId(int commentId, int userId) {
        this.commentId = commentId;
        this.userId = userId;
    }


    public RequestParams getParams() {
        // A new RequestParams is built on every call, so later field changes need another call.
        final RequestParams params = new RequestParams();
        params.put("commentId", commentId);
        params.put("userId", userId);
        return params;
    }
}
