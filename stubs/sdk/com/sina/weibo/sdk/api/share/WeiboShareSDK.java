package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.WeiboService;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;

/**
 * Stand-in for the Weibo SDK's WeiboShareSDK: makes an IWeiboShareAPI that acts as an installed
 * Weibo app. A share is kept in WeiboService.shares and answered, as the Weibo app does, by an
 * intent to the sending activity (started with startActivity, so it reaches onNewIntent) whose
 * extra "_weibo_resp_errcode" handleWeiboResponse turns into onResponse with ERR_OK.
 */
public class WeiboShareSDK {
    private static final String KEY_ERRCODE = "_weibo_resp_errcode";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean isWeiboAppInstalled() {
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                WeiboService.shares.add(request);
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(KEY_ERRCODE, WBConstants.ErrorCode.ERR_OK);
                activity.startActivity(intent);
                return true;
            }

            /**
             * The web share: keeps the share and completes the listener with a new token.
             */
            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request,
                                       final AuthInfo authInfo, String token, final WeiboAuthListener listener) {
                WeiboService.shares.add(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(WeiboService.authorize(authInfo.getAppKey()));
                    }
                });
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(KEY_ERRCODE)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(KEY_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
