package com.umeng.message;

/**
 * Stand-in for the Umeng Push SDK's IUmengRegisterCallback: told the registration id once push is
 * enabled.
 */
public interface IUmengRegisterCallback {
    void onRegistered(String registrationId);
}
