/*
 * Gson parses the "results" array into UserFeedCommentModel objects from the notification.user
 * package; null if absent.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.notification.user.UserFeedCommentModel;

import java.util.ArrayList;

public class ResponseGetEditComment {
    @SerializedName("results")
    public ArrayList<UserFeedCommentModel> results;
}
