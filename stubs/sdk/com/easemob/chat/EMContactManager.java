package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Easemob IM SDK's EMContactManager: the blacklist of each account of the
 * in-memory chat service (the logged-in one); with no account logged in there is none to read.
 * Tests fill it with addUserToBlackList(name).
 */
public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();

    public static EMContactManager getInstance() {
        return instance;
    }

    private List<String> blacklist() {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new IllegalStateException("not logged in");
        }
        List<String> list = blacklists.get(user);
        if (list == null) {
            list = new ArrayList<String>();
            blacklists.put(user, list);
        }
        return list;
    }

    /**
     * A copy the caller may sort and change.
     */
    public synchronized List<String> getBlackListUsernames() {
        return new ArrayList<String>(blacklist());
    }

    public synchronized void addUserToBlackList(String username) {
        if (!blacklist().contains(username)) {
            blacklist().add(username);
        }
    }

    public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
        if (!blacklist().remove(username)) {
            throw new EaseMobException(username + " is not in the blacklist");
        }
    }
}
