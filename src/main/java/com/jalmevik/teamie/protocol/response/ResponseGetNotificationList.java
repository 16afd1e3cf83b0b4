/*
 * Maps the JSON "results" array to an ArrayList of UserNotificationBaseModel items by way of Gson.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.notification.user.UserNotificationBaseModel;

import java.util.ArrayList;

public class ResponseGetNotificationList {

    @SerializedName("results")
    public ArrayList<UserNotificationBaseModel> results;
}
