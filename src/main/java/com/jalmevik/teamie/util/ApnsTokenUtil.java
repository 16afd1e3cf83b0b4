/*
 * Reads this device's push registration id from the push agent, stores it in preferences, then
 * gathers the app's channel and version name from the package manager and posts them, with the OS
 * release, device model and time zone id, as request 145 for the current user. If there is no id
 * yet, nothing is stored or sent. The reply is not examined.
 */
package com.jalmevik.teamie.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.jalmevik.teamie.protocol.NetworkUtil;
import com.jalmevik.teamie.protocol.request.RequestUpdateApnsToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.message.PushAgent;

import org.apache.http.Header;

import java.util.TimeZone;

/**
 * Sends this device's push registration id, with the client's details, to the server (code 145)
 * for the signed-in user.
 */
public class ApnsTokenUtil {

  public static void UpdateToken(Context context) {
    String token = PushAgent.getInstance(context).getRegistrationId();
    // Push registers when it is enabled at login, so at app start there may be no id yet.
    if (TextUtils.isEmpty(token)) {
      return;
    }
    // Stored before the request goes out, so the id is kept in preferences whatever the post's
    // outcome.
    PreferenceUtil.setDeviceToken(token);
    String sourceChannel = "";
    String appVersion = "";
    try {
      PackageManager pm = context.getPackageManager();
      // GET_META_DATA asks for the manifest meta-data; without that flag metaData is left null and
      // the channel stays empty.
      ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      if (appInfo.metaData != null) {
        sourceChannel = appInfo.metaData.getString("UMENG_CHANNEL");
      }
      appVersion = pm.getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    RequestUpdateApnsToken req = new RequestUpdateApnsToken(PreferenceUtil.getCurrentUserId(context), token,
        "android", Build.VERSION.RELEASE, Build.MODEL, sourceChannel, TimeZone.getDefault().getID(), appVersion);
    NetworkUtil.asyncPost(context, 145, req, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
      }
    });
  }
}
