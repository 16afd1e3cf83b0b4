/*
 * Wraps one user id. The constructor uses setUserId and getParams reads the field at call time, so
 * a later setter call changes what is sent.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetJoinedTeams {

    @SerializedName("userId")
    public int userId;


    public RequestGetJoinedTeams(int userID) {
        setUserId(userID);
    }


    public int getUserId() {
        return userId;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }


    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        return params;
    }
}
