package com.jalmevik.teamie.weiboapi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Weibo user profile read from the users/show JSON. Missing keys read as "", so gender is never
 * null ("m", "f" or "n").
 */
public class WeiboUser {
    public String id;
    public String screen_name;
    public String gender;
    public String avatar_large;
    public String location;
    public String description;

    /**
     * Returns null when the text is not a JSON object.
     */
    public static WeiboUser parse(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Every field gets a value below, so none stays null on a returned user.
            WeiboUser user = new WeiboUser();
            user.id = jsonObject.optString("idstr", "");
            user.screen_name = jsonObject.optString("screen_name", "");
            user.gender = jsonObject.optString("gender", "");
            user.avatar_large = jsonObject.optString("avatar_large", "");
            user.location = jsonObject.optString("location", "");
            user.description = jsonObject.optString("description", "");
            return user;
        } catch (JSONException e) {
            e.printStackTrace();
            // Callers must test for null; an error is only printed, never thrown on.
            return null;
        }
    }
}
