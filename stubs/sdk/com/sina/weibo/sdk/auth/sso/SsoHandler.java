package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SsoHandler: authorize signs in through WeiboService and completes
 * the listener with the new token's bundle (uid, access_token, refresh_token, expires_in) on the
 * main thread. No Weibo screen is started, so no result comes back through onActivityResult.
 */
public class SsoHandler {
    private AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mAuthInfo = authInfo;
    }

    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(WeiboService.authorize(mAuthInfo.getAppKey()));
            }
        });
    }

    /**
     * The result of authorize was already delivered, so there is nothing left to hand on.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
