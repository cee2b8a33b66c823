/*
 * Logs everything under the single "BdTuring" tag, with the caller's tag added as a prefix to the
 * message.
 */
package com.bytedance.bdturing;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "BdTuring";

    public static void i(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    public static void printException(Throwable e) {
        Log.e(TAG, "", e);
    }
}
