/*
 * Reads the JSON key "userList", not "results", into an ArrayList of UserModel objects via Gson.
 */
package com.jalmevik.teamie.protocol.response;

import com.google.gson.annotations.SerializedName;
import com.jalmevik.teamie.model.UserModel;

import java.util.ArrayList;

/**
 * 更新头像协议，返回改变的用户信息
 */
public class ResponseUpdateUserProfilePhoto {
    @SerializedName("userList")
    public ArrayList<UserModel> userList;
}
