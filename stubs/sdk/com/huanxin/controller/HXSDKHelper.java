package com.huanxin.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

/**
 * Stand-in for the IM demo's HXSDKHelper: the single helper that keeps the chat id and password
 * in the app's preferences and logs out. The first helper made becomes the instance.
 */
public class HXSDKHelper {
    private static final String PREF_NAME = "hx_sdk_helper";
    private static final String KEY_HX_ID = "hxId";
    private static final String KEY_PASSWORD = "password";

    private static HXSDKHelper me;

    private Context appContext;

    public HXSDKHelper() {
        me = this;
    }

    public static HXSDKHelper getInstance() {
        return me;
    }

    public boolean onInit(Context context) {
        appContext = context.getApplicationContext();
        EMChat.getInstance().init(appContext);
        return true;
    }

    private SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setHXId(String hxId) {
        preferences().edit().putString(KEY_HX_ID, hxId).commit();
    }

    public String getHXId() {
        return preferences().getString(KEY_HX_ID, null);
    }

    public void setPassword(String password) {
        preferences().edit().putString(KEY_PASSWORD, password).commit();
    }

    public String getPassword() {
        return preferences().getString(KEY_PASSWORD, null);
    }

    /**
     * Logs out of the chat service and forgets the password; the callback may be null.
     */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        EMChatManager.getInstance().logout();
        setPassword(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
