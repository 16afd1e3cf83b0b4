package com.jalmevik.teamie;

import android.util.Log;

/**
 * The app's handler for uncaught exceptions: logs the trace, then hands the exception on to the
 * handler that was the default before this one was made.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "ExceptionHandler";

    /**
     * This reads whatever default is in place when the object is made. Make it before installing
     * it as default, or it would hand exceptions on to itself.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName(), ex);
        // With no earlier handler, the exception is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
