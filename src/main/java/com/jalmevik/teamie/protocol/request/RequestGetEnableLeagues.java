/*
 * Holds a user id and a skip offset in package-private fields, so code outside this package can
 * set them only through the constructor.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetEnableLeagues {
    @SerializedName("userId")
    int userId;

    //分页属性，代表此次分页的偏移量
    @SerializedName("skip")
    int skip;

    public RequestGetEnableLeagues(int userId, int skip) {
        this.userId = userId;
        this.skip = skip;
    }
}
