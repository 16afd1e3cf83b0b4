package com.jalmevik.teamie.model.notification.user;

/**
 * The comment the server sends back after one is posted; the same fields as a feed comment.
 */
public class UserCreateFeedCommentModel extends UserFeedCommentModel {
}
