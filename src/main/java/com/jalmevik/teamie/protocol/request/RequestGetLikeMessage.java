/*
 * Holds a user id and a skip offset under the Gson keys userId and skip, with no form-parameter
 * builder.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetLikeMessage {
    @SerializedName("userId")
    public int userId;
    //分页属性，代表此次分页的偏移量
    @SerializedName("skip")
    public int skip;


    public RequestGetLikeMessage(int userId, int skip) {
        this.userId = userId;
        this.skip = skip;
    }
}
