/*
 * Holds a user id and a skip offset under the Gson keys userId and skip, with no form-parameter
 * builder.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetNewComerMessageByUserId {
    @SerializedName("userId")
    public int userId;
    @SerializedName("skip")
    public int skip;

    public RequestGetNewComerMessageByUserId(int userId, int skip) {
        this.userId = userId;
        this.skip = skip;
    }
}
