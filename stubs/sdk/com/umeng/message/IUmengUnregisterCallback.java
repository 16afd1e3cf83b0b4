package com.umeng.message;

/**
 * Stand-in for the Umeng Push SDK's IUmengUnregisterCallback: told the registration id once push
 * is disabled.
 */
public interface IUmengUnregisterCallback {
    void onUnregistered(String registrationId);
}
