package com.easemob.chat;

import android.content.Context;

/**
 * Stand-in for the Easemob IM SDK's EMChat: the SDK's switches, and the app's context that init
 * hands in (the SDK sends its broadcasts through it).
 */
public class EMChat {
    private static final EMChat instance = new EMChat();

    private boolean debugMode;
    private Context appContext;

    public static EMChat getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    Context getAppContext() {
        return appContext;
    }
}
