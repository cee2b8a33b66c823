// Stands in for the base utility library's Logger: hands each line on to android.util.Log.
package com.bytedance.common.utility;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    /** Whether debug lines are wanted: Log's own setting for the tag "Logger". */
    public static boolean debug() {
        return Log.isLoggable("Logger", Log.DEBUG);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i("Logger", String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    /** Logs an error that should not happen. */
    public static void alertErrorInfo(String msg) {
        Log.e("Logger", String.valueOf(msg));
    }

    /** Logs an exception that was caught and should not have happened. */
    public static void throwException(Throwable t) {
        Log.e("Logger", "unexpected exception", t);
    }
}
