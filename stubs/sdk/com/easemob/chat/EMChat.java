package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's EMChat: the SDK's switches. The in-memory service needs no
 * init call.
 */
public class EMChat {
    private static final EMChat instance = new EMChat();

    private boolean debugMode;

    public static EMChat getInstance() {
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
}
