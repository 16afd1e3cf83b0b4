/*
 * On a broadcast, creates a WeChat API and registers the wxAppId string resource, read through
 * TeamieApplication's static context, which must already be set.
 */
package com.jalmevik.teamie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(TeamieApplication.getAppContext().getResources().getString(R.string.wxAppId));
    }

}
