/*
 * Holds a user id and a skip count for a user's notification list; both have getters and setters,
 * and getParams sends them as userId and skip.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetUserNotificationListByUserId {
	
    @SerializedName("skip")
    public int skip;

    @SerializedName("userId")
    public int userId;
    
    /**
     * Arguments come as userId then skip, while the fields are declared skip first; the key order
     * in getParams follows the arguments.
     */
    public RequestGetUserNotificationListByUserId(int userID,int skip) {
        super();
        setUserId(userID);
        setSkip(skip);
    }

    public int getUserId() {
        return userId;
    }
    
    public int getSkip(){
    	return skip;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
    
    public void setSkip(int skip){
    	this.skip = skip;
    }

    public RequestParams getParams() {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", this.userId);
        requestParams.put("skip", this.skip);
        return requestParams;
    }
}
