/*
 * Shows short toasts through one shared Toast, cancelling the previous toast first so that a new
 * message replaces it.
 */
package com.jalmevik.teamie.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class ToastUtil {
  private static Toast toast;

  public static void show(Context context, String msg) {
    if (toast != null) {
      toast.cancel();
    }
    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    toast.show();
  }

  public static void show(Context context, int errorCode) {
    if (toast != null) {
      toast.cancel();
    }
    // errorCode 0 shows the timeout text; any other value shows the no-connection text.
    if (errorCode == 0) {
      toast = Toast.makeText(context, "网络超时", Toast.LENGTH_SHORT);
    } else {
      toast = Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT);
    }

    toast.show();
  }

  public static void asyncShow(Context context, String msg) {
    if (toast != null) {
      toast.cancel();
    }
    // For threads without a Looper: prepare throws if the thread already has one, and loop blocks
    // the thread.
    Looper.prepare();
    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    toast.show();
    Looper.loop();
  }
}
