package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Stand-in for the Weibo SDK's AsyncWeiboRunner: answers an open API request from WeiboService
 * instead of the network, on the main thread. Only users/show.json (uid, access_token) is known:
 * it answers the user's profile JSON when the token was issued and the user exists.
 */
public class AsyncWeiboRunner {
    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, String httpMethod,
                             final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WeiboService.User user = null;
                if (url.endsWith("/users/show.json") && WeiboService.tokens.containsKey(params.get("access_token"))) {
                    user = WeiboService.users.get(Long.valueOf(params.get("uid")));
                }
                if (user == null) {
                    listener.onWeiboException(new WeiboException("no answer for " + url));
                } else {
                    listener.onComplete(user.toJson());
                }
            }
        });
    }
}
