/*
 * Info logging that writes to Log.i only while the static isOpen flag is true.
 */
package my.maya.android.sdk.wsmonitor;

import android.util.Log;

/**
 * 跟log相关的工具类
 */

public class ZLog {

    private static boolean isOpen = false;

    public static void i(String tag, String msg) {
        if (isOpen)
            Log.i(tag, msg);
    }
}
