/*
 * Maps the JSON "results" array to an ArrayList of UserModel items through Gson field mapping.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.UserModel;

import java.util.ArrayList;

public class ResponseLogInMobile {
    @SerializedName("results")
    public ArrayList<UserModel> results;
}
