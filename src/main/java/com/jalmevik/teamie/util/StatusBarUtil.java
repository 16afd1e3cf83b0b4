/*
 * Shows a short message as the status bar ticker of a notification that has an empty title and
 * empty text. The two convenience methods pass 2000 or 1000 ms to the three-argument version. All
 * calls share one notification id and a static NotificationManager.
 */
package com.jalmevik.teamie.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.jalmevik.teamie.R;

public class StatusBarUtil {
  private static NotificationManager notificationManager;
  /**
   * A fixed id, so each call replaces any notification from an earlier call.
   */
  private static int notifyId = 7;

  /**
   * 顶部显示消息通播，持续约2秒
   *
   * @param context    上下文
   * @param showString 显示的消息
   */
  public static void showNotification(Context context, final String showString) {
    showNotification(context, showString, 2000);
  }


  /**
   * 顶部显示消息通播,持续时间较短 约1秒
   *
   * @param context    上下文
   * @param showString 显示的消息
   */
  public static void showBriefNotification(Context context, final String showString) {
    showNotification(context, showString, 1000);
  }

  public static void showNotification(Context context, final String showString, long showTime) {
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    mBuilder.setTicker(showString).setContentTitle("").setContentText("")
      .setSmallIcon(R.drawable.status_bar_icon_default);
    Notification notification = mBuilder.build();
    notificationManager.notify(notifyId, notification);
    notificationManager.cancel(notifyId);
    // new Handler() binds to the calling thread's Looper, so this method must run on a thread that
    // has one.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {

        notificationManager.cancel(notifyId);
      }
    }, showTime);
  }
}
