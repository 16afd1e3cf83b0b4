package com.easemob.chat;

/**
 * Stand-in for the Easemob IM SDK's EMGroupManager. The in-memory service has no groups, so there
 * is nothing to load.
 */
public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
