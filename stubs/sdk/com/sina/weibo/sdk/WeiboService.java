package com.sina.weibo.sdk;

import android.os.Bundle;

import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Weibo service and the Weibo app behind the Weibo SDK: keeps the Weibo users,
 * the account signed in to the Weibo app, the access tokens it issued and the shares it received,
 * all in memory so that a test can read and set them.
 */
public class WeiboService {
    /** A Weibo user profile, as users/show.json answers it. */
    public static class User {
        public long uid;
        public String screenName;
        public String gender;
        public String avatarLarge;
        public String location;
        public String description;

        public String toJson() {
            try {
                return new JSONObject().put("id", uid).put("idstr", String.valueOf(uid))
                        .put("screen_name", screenName).put("gender", gender)
                        .put("avatar_large", avatarLarge).put("location", location)
                        .put("description", description).toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Weibo users by uid. */
    public static final Map<Long, User> users = new HashMap<Long, User>();
    /** Uid of each access token issued. */
    public static final Map<String, Long> tokens = new HashMap<String, Long>();
    /** Every share request sent to Weibo, in order. */
    public static final List<SendMultiMessageToWeiboRequest> shares = new ArrayList<SendMultiMessageToWeiboRequest>();
    /** Uid of the account signed in to the Weibo app; null until the first sign-in makes one. */
    public static Long account;

    private static int counter;

    /**
     * Signs the app with this key in with the Weibo app's account (making a new user from the key
     * and a counter when there is none) and answers the bundle of a new access token.
     */
    public static Bundle authorize(String appKey) {
        counter++;
        if (account == null || !users.containsKey(account)) {
            User user = new User();
            user.uid = (appKey.hashCode() & 0xffffffL) * 1000 + counter;
            user.screenName = "Weibo user " + counter;
            user.gender = "m";
            user.avatarLarge = "";
            user.location = "";
            user.description = "";
            users.put(user.uid, user);
            account = user.uid;
        }
        String token = "2.00" + appKey + "." + account + "." + counter;
        tokens.put(token, account);
        Bundle values = new Bundle();
        values.putString("uid", String.valueOf(account));
        values.putString("access_token", token);
        values.putString("refresh_token", "r" + token);
        values.putString("expires_in", "157679999");
        return values;
    }
}
