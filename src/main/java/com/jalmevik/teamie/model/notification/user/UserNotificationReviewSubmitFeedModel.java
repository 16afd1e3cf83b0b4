package com.jalmevik.teamie.model.notification.user;

/**
 * Adds no fields to UserNotificationBaseModel, so Gson fills only the base fields.
 */
public class UserNotificationReviewSubmitFeedModel extends UserNotificationBaseModel {
}
