package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng Push SDK's UmengMessageHandler: what the app does with a push message.
 * The app overrides the notification methods; by default nothing is shown.
 */
public class UmengMessageHandler {
    /**
     * The SDK's default shows a notification.
     */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }

    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }
}
