/*
 * Describes a page of likes on a feed for a user, keyed by a previousFeedLikeId cursor. The
 * constructor delegates to the setters, and getParams copies the current field values into a new
 * RequestParams.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

public class RequestGetFeedLike {

    @SerializedName("feedId")
    public int feedId;
    @SerializedName("previousFeedLikeId")
    public int previousFeedLikeId;
    @SerializedName("userId")
    public int userId;


    /**
     * The third argument, although named previousCommentId, is stored as previousFeedLikeId and
     * sent under that key.
     */
    public RequestGetFeedLike(int userID, int feedId, int previousCommentId) {
        setUserId(userID);
        setFeedId(feedId);
        setPreviousFeedLikeId(previousCommentId);
    }


    public int getUserId() {
        return userId;
    }

    public int getFeedId() {
        return feedId;
    }

    public int getPreviousFeedLikeId() {
        return previousFeedLikeId;
    }


    public void setUserId(int userId) {
        this.userId = userId;
    }


    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }


    /**
     * The parameter keeps the comment-style name, but its value only ever lands in
     * previousFeedLikeId.
     */
    public void setPreviousFeedLikeId(int previousCommentId) {
        this.previousFeedLikeId = previousCommentId;
    }


    public RequestParams getParams() {
        final RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("feedId", feedId);
        params.put("previousFeedLikeId", previousFeedLikeId);
        return params;
    }
}
