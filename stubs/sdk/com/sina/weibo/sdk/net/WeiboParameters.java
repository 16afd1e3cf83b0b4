package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;

/**
 * Stand-in for the Weibo SDK's WeiboParameters: the named parameters of an open API request.
 */
public class WeiboParameters {
    private LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    public void put(String key, long value) {
        mParams.put(key, String.valueOf(value));
    }

    public String get(String key) {
        return mParams.get(key);
    }
}
