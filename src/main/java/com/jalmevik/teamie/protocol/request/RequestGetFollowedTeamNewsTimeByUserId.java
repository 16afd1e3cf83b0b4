/*
 * Wraps one user id. The constructor calls setUserId and getParams reads the field, so a later
 * setUserId changes what the next getParams call sends.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFollowedTeamNewsTimeByUserId {
    @SerializedName("userId")
    public int userId;

    public RequestGetFollowedTeamNewsTimeByUserId(int userID) {
        setUserId(userID);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }


    public RequestParams getParams(){
        final RequestParams params = new RequestParams();
        params.put("userId",userId);
        return params;
    }
}
