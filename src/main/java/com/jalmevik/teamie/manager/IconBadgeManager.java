package com.jalmevik.teamie.manager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalmevik.teamie.util.IMUtil;

/**
 * Shows the unread total (badge counters plus unread chat messages) on the launcher icon through
 * the badge broadcasts of the launchers that take one (Samsung/LG, Sony, HTC, Xiaomi). Launchers
 * without such a broadcast ignore them.
 */
public class IconBadgeManager {
    private static final String TAG = "IconBadgeManager";

    /**
     * Never throws: it may run before login or before the IM SDK is ready, and then only logs.
     */
    public static void setIconBadge(Context context) {
        try {
            // Either source can throw when nobody is logged in or the IM SDK is not ready; the
            // catch below then skips every broadcast, so no launcher is updated.
            int count = BadgeManager.getBadge(context).getTotalBadge() + IMUtil.getUnreadMsgCount();
            String packageName = context.getPackageName();
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // the NullPointerException lands in the catch and nothing is sent.
            String launcherClass = context.getPackageManager().getLaunchIntentForPackage(packageName)
                    .getComponent().getClassName();

            // Each launcher reads only its own action and extra keys, and a broadcast nobody
            // receives is dropped, so all four go out every time.
            Intent samsung = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            samsung.putExtra("badge_count", count);
            samsung.putExtra("badge_count_package_name", packageName);
            samsung.putExtra("badge_count_class_name", launcherClass);
            context.sendBroadcast(samsung);

            Intent sony = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            sony.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", launcherClass);
            // With count 0 this is false, so the badge is turned off rather than showing "0".
            sony.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
            sony.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
            sony.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
            context.sendBroadcast(sony);

            Intent htc = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");
            htc.putExtra("packagename", packageName);
            htc.putExtra("count", count);
            context.sendBroadcast(htc);

            Intent xiaomi = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            xiaomi.putExtra("android.intent.extra.update_application_component_name", packageName + "/" + launcherClass);
            // At zero the text is empty rather than "0", which clears the badge.
            xiaomi.putExtra("android.intent.extra.update_application_message_text", count > 0 ? String.valueOf(count) : "");
            context.sendBroadcast(xiaomi);
        } catch (Exception e) {
            Log.w(TAG, "icon badge not set", e);
        }
    }
}
