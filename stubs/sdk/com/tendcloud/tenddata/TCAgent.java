package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the TalkingData SDK's TCAgent: keeps the sessions in EVENTS, in order, as "init",
 * "onResume SplashActivity" or "onPause SplashActivity", so a test can read them.
 */
public class TCAgent {
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void init(Context context) {
        EVENTS.add("init");
    }

    public static void onResume(Activity activity) {
        EVENTS.add("onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        EVENTS.add("onPause " + activity.getClass().getSimpleName());
    }
}
