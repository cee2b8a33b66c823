// Stands in for the ALog middleware's ALogService: each line goes to ALog.
package com.ss.alog.middleware;

import com.ss.android.agilelogger.ALog;

public final class ALogService {
    private ALogService() {
    }

    public static void vSafely(String tag, String msg) {
        ALog.v(tag, msg);
    }

    public static void dSafely(String tag, String msg) {
        ALog.d(tag, msg);
    }

    public static void iSafely(String tag, String msg) {
        ALog.i(tag, msg);
    }

    public static void wSafely(String tag, String msg) {
        ALog.w(tag, msg);
    }

    public static void eSafely(String tag, String msg) {
        ALog.e(tag, msg);
    }
}
