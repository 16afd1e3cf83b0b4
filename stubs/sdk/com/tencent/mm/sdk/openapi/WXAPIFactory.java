package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app: makes an IWXAPI that keeps the
 * registered app ids and every request sent (sign-ins and shares) for a test to read, and answers
 * each request at once with ERR_OK by starting the app's <package>.wxapi.WXEntryActivity with the
 * answer in its extras. A sign-in (SendAuth.Req) is answered with a new OAuth code
 * "code-<app id>-<account>-<n>" for the account signed in to the WeChat app; a share
 * (SendMessageToWX.Req) with no code.
 */
public class WXAPIFactory {
    /** App ids passed to registerApp, in order. */
    public static final List<String> registered = new ArrayList<String>();
    /** Requests sent to WeChat, in order. */
    public static final List<BaseReq> requests = new ArrayList<BaseReq>();
    /** The account signed in to the WeChat app; null until the first sign-in makes one. */
    public static String account;

    private static int counter;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * checkSignature is ignored here; in the SDK it makes the API check WeChat's app signature.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                registered.add(id);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                requests.add(req);
                BaseResp resp;
                if (req instanceof SendAuth.Req) {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    if (account == null) {
                        account = "wxid" + (++counter);
                    }
                    authResp.code = "code-" + appId + "-" + account + "-" + (++counter);
                    resp = authResp;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                resp.transaction = req.transaction;
                Bundle extras = new Bundle();
                resp.toBundle(extras);
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(extras);
                context.startActivity(intent);
                // Always true here; the SDK's sendReq returns false when it cannot send.
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent.getExtras();
                if (extras == null || !extras.containsKey(BaseResp.KEY_ERRCODE)) {
                    return false;
                }
                if (extras.containsKey(SendAuth.Resp.KEY_CODE)) {
                    handler.onResp(new SendAuth.Resp(extras));
                } else {
                    handler.onResp(new SendMessageToWX.Resp(extras));
                }
                return true;
            }
        };
    }
}
