package com.jalmevik.teamie.weiboapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Weibo users open API: reads a Weibo user's profile with the signed-in account's token. The
 * answer (the profile JSON that WeiboUser.parse reads) reaches the listener on the main thread.
 */
public class UsersAPI {
    private static final String URL_USERS_SHOW = "https://api.weibo.com/2/users/show.json";

    private Context mContext;
    private String mAppKey;
    private Oauth2AccessToken mAccessToken;

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    /**
     * 根据用户 ID 获取用户信息
     */
    public void show(long uid, RequestListener listener) {
        WeiboParameters params = new WeiboParameters(mAppKey);
        params.put("uid", uid);
        // A null mAccessToken throws here, before any request starts.
        params.put("access_token", mAccessToken.getToken());
        // Returns at once; the answer or the error arrives only through the listener.
        new AsyncWeiboRunner(mContext).requestAsync(URL_USERS_SHOW, params, "GET", listener);
    }
}
