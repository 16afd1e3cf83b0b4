package com.sharesdk.onekeyshare;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for ShareSDK's OnekeyShare panel: show() keeps what the share was given in SHOWN
 * (keys "title", "titleUrl", "text", "imageUrl", "site", "siteUrl", "platform" and
 * "disableSSOWhenAuthorize"), so a test can read it.
 */
public class OnekeyShare {
    public static final List<HashMap<String, String>> SHOWN = Collections.synchronizedList(new ArrayList<HashMap<String, String>>());

    private final HashMap<String, String> params = new HashMap<String, String>();

    public void disableSSOWhenAuthorize() {
        params.put("disableSSOWhenAuthorize", "true");
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }

    /**
     * This stub only records the parameters, while ShareSDK's show opens the share panel.
     */
    public void show(Context context) {
        SHOWN.add(params);
    }
}
