// Stands in for the video engine SDK's com.ss.ttvideoengine.utils.TTVideoEngineLog.
package com.ss.ttvideoengine.utils;

import android.util.Log;

/** The engine's log, handed on to android.util.Log. */
public class TTVideoEngineLog {
    public static void turnOn(int type, int on) {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
