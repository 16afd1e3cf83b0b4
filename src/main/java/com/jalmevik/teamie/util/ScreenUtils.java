package com.jalmevik.teamie.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the screen's width and height in pixels, read from an Activity by initScreen, which
 * callers call before the getters.
 */
public class ScreenUtils {

    private static int screenW;
    private static int screenH;

    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenW = metrics.widthPixels;
        screenH = metrics.heightPixels;
    }

    public static int getScreenW() {
        return screenW;
    }

    public static int getScreenH() {
        return screenH;
    }
}
