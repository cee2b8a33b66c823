/*
 * Forwards tagged messages to Android's Log at info or error level.
 */
package com.bytedance.ug.cloud;

import android.util.Log;

class AcLog {
    static void i(String tag, String info) {
        Log.i(tag, info);
    }

    static void e(String tag, String error) {
        Log.e(tag, error);
    }
}
