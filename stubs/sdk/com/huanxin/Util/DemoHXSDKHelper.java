package com.huanxin.Util;

import com.huanxin.controller.HXSDKHelper;
import com.jalmevik.teamie.model.HXUser;

import java.util.Map;

/**
 * Stand-in for the IM demo's DemoHXSDKHelper: the app's helper, which also holds the contact list
 * in memory.
 */
public class DemoHXSDKHelper extends HXSDKHelper {
    private Map<String, HXUser> contactList;

    public void setContactList(Map<String, HXUser> contactList) {
        this.contactList = contactList;
    }

    public Map<String, HXUser> getContactList() {
        return contactList;
    }
}
