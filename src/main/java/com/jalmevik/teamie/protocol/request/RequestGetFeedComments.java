/*
 * Describes a page of comments on a feed for a user, with previousCommentId as the paging cursor.
 * The fields are public and also have getters and setters. The constructor goes through the
 * setters, and getParams reads the fields at call time, so a setter used after construction shows
 * up in the next getParams result.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFeedComments {
    @SerializedName("feedId")
    public int feedId;
    @SerializedName("previousCommentId")
    public int previousCommentId;
    @SerializedName("userId")
    public int userId;


    /**
     * The argument order is userID, feedId, previousCommentId, which differs from the field
     * declaration order.
     */
    public RequestGetFeedComments(int userID, int feedId, int previousCommentId) {
        setUserId(userID);
        setFeedId(feedId);
        setPreviousCommentId(previousCommentId);
    }


    public int getUserId() {
        return userId;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getPreviousCommentId() {
        return previousCommentId;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }


    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }


    public void setPreviousCommentId(int previousCommentId) {
        this.previousCommentId = previousCommentId;
    }


    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("feedId", feedId);
        params.put("previousCommentId", previousCommentId);
        return params;
    }
}
