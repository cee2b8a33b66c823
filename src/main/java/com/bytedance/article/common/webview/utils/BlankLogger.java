/*
 * Static logging facade: a process-wide on/off switch that callers can query, and five level
 * methods that pass the tag and message straight to the matching ALogService "Safely" call.
 */
package com.bytedance.article.common.webview.utils;

import com.ss.alog.middleware.ALogService;

public class BlankLogger {
    /**
     * Starts on; it is only read through log(), and the level methods below forward to ALogService
     * without checking it.
     */
    private static boolean logSwitch = true;

    public static boolean log() {
        return logSwitch;
    }

    public static void enableLog() {
        logSwitch = true;
    }

    public static void disableLog() {
        logSwitch = false;
    }

    public static void i(String tag, String msg) {
        ALogService.iSafely(tag, msg);
    }

    public static void d(String tag, String msg) {
        ALogService.dSafely(tag, msg);
    }

    public static void e(String tag, String msg) {
        ALogService.eSafely(tag, msg);
    }

    public static void v(String tag, String msg) {
        ALogService.vSafely(tag, msg);
    }

    public static void w(String tag, String msg) {
        ALogService.wSafely(tag, msg);
    }
}
