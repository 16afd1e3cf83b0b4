package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng Push SDK's UMessage: one push message, with the app's type in custom and
 * its extra key/value pairs.
 */
public class UMessage {
    public String custom;
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<String, String>();
}
