package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the Easemob IM SDK's EMChatManager: an in-memory chat service. An account is made
 * by its first login and keeps that password; each account has its conversations of text
 * messages. Tests read getCurrentUser(), getCurrentUserNick() and getAllConversations(), and hand
 * in a message from another user with receiveMessage(from, text), which the SDK's new-message
 * broadcast (getNewMessageBroadcastAction, extra "from") tells the app of.
 */
public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
    private volatile String currentUser;
    private volatile String currentUserNick;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Answers once, on a new thread: that thread has no Looper, as the callers' Looper.prepare()
     * needs.
     */
    public void login(final String user, final String pwd, final EMCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (passwords) {
                    // Any new user name makes an account on its first login in this stub; the
                    // Easemob server refuses names that were never registered.
                    if (!passwords.containsKey(user)) {
                        passwords.put(user, pwd);
                    }
                    ok = passwords.get(user).equals(pwd);
                }
                if (ok) {
                    currentUser = user;
                    callback.onSuccess();
                } else {
                    callback.onError(-1, "wrong user name or password");
                }
            }
        }).start();
    }

    public void logout() {
        currentUser = null;
        currentUserNick = null;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean updateCurrentUserNick(String nick) {
        currentUserNick = nick;
        return currentUser != null;
    }

    public String getCurrentUserNick() {
        return currentUserNick;
    }

    /**
     * The conversations are kept in memory, so there is nothing to load.
     */
    public void loadAllConversations() {
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        Hashtable<String, EMConversation> table = conversations.get(currentUser);
        if (table == null) {
            table = new Hashtable<String, EMConversation>();
            if (currentUser != null) {
                conversations.put(currentUser, table);
            }
        }
        return table;
    }

    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = getAllConversations().get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            getAllConversations().put(username, conversation);
        }
        return conversation;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : getAllConversations().values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    public void sendMessage(EMMessage message, EMCallBack callback) {
        if (currentUser == null) {
            callback.onError(-1, "not logged in");
            return;
        }
        // The message is only stored and answered at once in this stub; Easemob sends it to its
        // server first.
        getConversation(message.getReceipt()).addMessage(message);
        callback.onSuccess();
    }

    /**
     * Hands the logged-in user a text message from another user; it counts as unread.
     */
    public void receiveMessage(String from, String text) {
        getConversation(from).addMessage(EMMessage.createReceiveMessage(from, text));
        Context context = EMChat.getInstance().getAppContext();
        if (context != null) {
            context.sendOrderedBroadcast(new Intent(getNewMessageBroadcastAction()).putExtra("from", from), null);
        }
    }

    public String getNewMessageBroadcastAction() {
        return "easemob.newmsg";
    }
}
