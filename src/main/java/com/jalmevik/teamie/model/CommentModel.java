package com.jalmevik.teamie.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment addressed to the user: the like fields plus the comment it replies to (0 when it
 * is on the feed itself).
 */
public class CommentModel extends LikeModel {
    /**
     * Gson leaves this at 0 when the key is absent, which reads the same as a comment on the feed.
     */
    @SerializedName("replyCommentId")
    public int replyCommentId;

    public int getReplyCommentId() {
        return replyCommentId;
    }
}
