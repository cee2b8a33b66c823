package com.bytedance.article.common.monitor.stack;

import com.ss.android.agilelogger.ALog;

public class ExceptionMonitor {

    private static final String TAG = "ExceptionMonitor";

    /**
     * Records an exception that the caller never expects, with its stack, in the ALog file.
     */
    public static void ensureNotReachHere(Throwable t) {
        ALog.e(TAG, "ensureNotReachHere", t);
    }
}
