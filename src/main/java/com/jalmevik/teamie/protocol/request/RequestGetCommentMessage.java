/*
 * Carries a user id and a skip offset under the Gson keys userId and skip, with no form-parameter
 * builder here.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetCommentMessage {

    @SerializedName("userId")
    public int userId;
    @SerializedName("skip")
    public int skip;

    public RequestGetCommentMessage(int userId, int skip) {
        this.userId = userId;
        this.skip = skip;
    }

}
