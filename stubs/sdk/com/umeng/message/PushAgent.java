package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

/**
 * Stand-in for the Umeng Push SDK's PushAgent: keeps whether push is enabled and the device's
 * registration id, made on the first enable. A test hands in a push message with
 * PushAgent.getInstance(context).deliver(msg): while push is enabled it reaches the message
 * handler on the main thread.
 */
public class PushAgent {
    private static final PushAgent instance = new PushAgent();

    private Context context;
    private boolean debugMode;
    private UmengMessageHandler messageHandler;
    private IUmengRegisterCallback registerCallback;
    private IUmengUnregisterCallback unregisterCallback;
    private volatile boolean enabled;
    private volatile String registrationId;

    /**
     * The context may be null; the one set by an earlier call is then kept.
     */
    public static PushAgent getInstance(Context context) {
        if (context != null) {
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setRegisterCallback(IUmengRegisterCallback registerCallback) {
        this.registerCallback = registerCallback;
    }

    public void setUnregisterCallback(IUmengUnregisterCallback unregisterCallback) {
        this.unregisterCallback = unregisterCallback;
    }

    public void enable(IUmengRegisterCallback callback) {
        // The id is made locally and the callback runs at once on the caller's thread; the SDK
        // calls back only after registering with its servers.
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "");
        }
        enabled = true;
        IUmengRegisterCallback cb = callback != null ? callback : registerCallback;
        if (cb != null) {
            cb.onRegistered(registrationId);
        }
    }

    public void disable() {
        enabled = false;
        if (unregisterCallback != null) {
            unregisterCallback.onUnregistered(registrationId);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    /**
     * Delivers a push message to the handler on the main thread; ignored while push is disabled.
     */
    public void deliver(final UMessage msg) {
        if (!enabled || messageHandler == null) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                messageHandler.dealWithNotificationMessage(context, msg);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
