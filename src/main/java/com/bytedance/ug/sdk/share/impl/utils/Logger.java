/*
 * Sends the SDK's log lines to the share config manager as DEBUG or ERROR events; debug lines keep
 * the caller's tag and error lines use a fixed one.
 */
package com.bytedance.ug.sdk.share.impl.utils;

import android.util.Log;

import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

/**
 * The SDK's log, written through the host's IShareEventConfig.onALogEvent.
 */
public class Logger {
    private static final String TAG = "share sdk";

    public static void d(String tag, String msg) {
        // The log level is the android.util.Log constant, passed to the host unchanged.
        ShareConfigManager.getInstance().onALogEvent(Log.DEBUG, tag, msg);
    }

    public static void e(String msg) {
        ShareConfigManager.getInstance().onALogEvent(Log.ERROR, TAG, msg);
    }
}
