/*
 * Wraps a single user id and sends it as the only form parameter, userId, in a new RequestParams
 * each time getParams runs.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetProvinceList {
    //userId	用户id
    @SerializedName("userId")
    public int userId;

    public RequestGetProvinceList(int userId) {
        this.userId = userId;
    }

    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        return params;
    }
}
