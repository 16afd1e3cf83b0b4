package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng Analytics SDK's MobclickAgent: keeps every page and event in EVENTS, in
 * order, as "onResume SplashActivity", "onPause SplashActivity", "P_clickSignUp" or
 * "P_share {channel=QQSession}", so a test can read them.
 */
public class MobclickAgent {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    private static boolean debugMode;

    /**
     * Does nothing here; the SDK fetches the online parameters.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
        EVENTS.add("onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        EVENTS.add("onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        EVENTS.add(eventId + " " + attributes);
    }
}
