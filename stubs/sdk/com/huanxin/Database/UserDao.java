package com.huanxin.Database;

import android.content.Context;

import com.jalmevik.teamie.model.HXUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the IM demo's UserDao: saves the contact list, here in memory by user name.
 */
public class UserDao {
    private static final Map<String, HXUser> contacts = new HashMap<String, HXUser>();

    public UserDao(Context context) {
    }

    public void saveContactList(List<HXUser> contactList) {
        synchronized (contacts) {
            for (HXUser user : contactList) {
                contacts.put(user.getUsername(), user);
            }
        }
    }

    public Map<String, HXUser> getContactList() {
        synchronized (contacts) {
            return new HashMap<String, HXUser>(contacts);
        }
    }
}
