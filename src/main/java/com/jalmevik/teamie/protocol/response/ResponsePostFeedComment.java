/*
 * Maps the JSON "results" array to an ArrayList of UserCreateFeedCommentModel objects through
 * Gson's SerializedName key.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.notification.user.UserCreateFeedCommentModel;

import java.util.ArrayList;

/**
 * 用户发表评论后，会收到这个东西
 */
public class ResponsePostFeedComment {
    @SerializedName("results")
    public ArrayList<UserCreateFeedCommentModel> results;
}
