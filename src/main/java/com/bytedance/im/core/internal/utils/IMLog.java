/*
 * Writes the SDK's debug and error lines to Android's log under one tag, but only while enabled.
 */
package com.bytedance.im.core.internal.utils;

import android.util.Log;

/**
 * The IM SDK's log: silent unless IMOptions.logOpen turned it on (IMClient.init).
 */
public final class IMLog {

    private static final String TAG = "imsdk";

    /**
     * Starts false, so nothing is logged before setEnabled(true). It is volatile so every thread
     * sees the change.
     */
    private static volatile boolean sEnabled;

    private IMLog() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void d(String msg) {
        if (sEnabled) {
            Log.d(TAG, msg);
        }
    }

    public static void e(String msg, Throwable t) {
        if (sEnabled) {
            Log.e(TAG, msg, t);
        }
    }
}
