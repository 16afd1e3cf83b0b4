/*
 * Holds user, feed, a previousCommentId cursor and an int type for a comment query, all serialized
 * through the Gson names. Only userId and feedId have getters, and there is no form-parameter
 * builder.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestGetFeedComments2 {
    //用户id
    @SerializedName("userId")
    public int userId;
    //动态id
    @SerializedName("feedId")
    public int feedId;

    @SerializedName("previousCommentId")
    public int previousCommentId;

    @SerializedName("type")
    public int type;


    public RequestGetFeedComments2(int userId, int feedId, int previousCommentId, int type) {
        this.userId = userId;
        this.feedId = feedId;
        this.previousCommentId = previousCommentId;
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public int getFeedId() {
        return feedId;
    }


}
