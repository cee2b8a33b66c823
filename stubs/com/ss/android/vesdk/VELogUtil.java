// Stands in for the VE SDK's VELogUtil: writes to android.util.Log.
package com.ss.android.vesdk;

import android.util.Log;

public final class VELogUtil {
    private VELogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
