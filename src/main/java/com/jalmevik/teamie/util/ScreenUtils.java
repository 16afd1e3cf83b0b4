package com.jalmevik.teamie.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the display size in pixels, read from an Activity by initScreen.
 */
public class ScreenUtils {
    private static int screenW;
    private static int screenH;

    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenW = metrics.widthPixels;
        screenH = metrics.heightPixels;
    }

    /**
     * Both sizes stay 0 until initScreen has run. They hold the values from the last Activity
     * passed in.
     */
    public static int getScreenW() {
        return screenW;
    }

    public static int getScreenH() {
        return screenH;
    }
}
