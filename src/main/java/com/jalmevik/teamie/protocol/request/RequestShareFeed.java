/*
 * Holds the user id, feed id and share type of a share action as ints. Gson serializes the fields
 * under the annotated keys, and plain getters and setters let callers read or change any of them
 * after construction.
 */
package com.jalmevik.teamie.protocol.request;

import com.google.gson.annotations.SerializedName;

public class RequestShareFeed {
    @SerializedName("userId")
    int userId;
    @SerializedName("feedId")
    int feedId;
    @SerializedName("shareType")
    int shareType;

    /**
     * Arguments are stored without checks, so shareType is whatever int the caller chose.
     */
    public RequestShareFeed(int userId, int feedId, int shareType) {
        this.userId = userId;
        this.feedId = feedId;
        this.shareType = shareType;
    }

    public int getFeedId() {
        return feedId;
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
