package com.easemob;

/**
 * Stand-in for the Easemob IM SDK's EMCallBack: the answer to a login, logout or send.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
