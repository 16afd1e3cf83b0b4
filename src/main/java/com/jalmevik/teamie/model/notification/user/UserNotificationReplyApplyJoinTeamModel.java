package com.jalmevik.teamie.model.notification.user;

/**
 * Empty model; it carries no fields, so Gson fills nothing into it.
 */
public class UserNotificationReplyApplyJoinTeamModel {
}
