package com.jalmevik.teamie.model.notification.user;

import com.jalmevik.teamie.protocol.response.ResponseToPost;

/**
 * The reply to liking or unliking a feed: only the status code (0 ok, 1000 server error).
 */
public class UserFeedCreateOrRemoveLikeModel extends ResponseToPost {
}
