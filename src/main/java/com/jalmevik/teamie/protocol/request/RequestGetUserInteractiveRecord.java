/*
 * Wraps one user id for an interactive-record request, with a getter and setter, and sends it as
 * the single userId form parameter.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetUserInteractiveRecord {

    
    @SerializedName("userId")
    public int userId;

    public RequestGetUserInteractiveRecord(int userID) {
        super();
        setUserId(userID);
    }

    public int getUserId() {
        return userId;
    }

    /**
     * userId is public, so it can also change without this setter.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public RequestParams getParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", this.userId);
        return requestParams;
    }
}
