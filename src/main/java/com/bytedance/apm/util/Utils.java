/*
 * Static helpers for monitoring code: they format a stack-trace array as text, read and cache
 * whether the app is debuggable, and pack three rule-hit flags into one int.
 */
package com.bytedance.apm.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class Utils {

    private static final int MAX_STACKTRACE_DEPTH = 40;

    private static final String TAG = "Utils";

    /**
     * Writes one line per frame in the form "\tat class.method(file:line)" followed by a newline.
     * The loop admits indices 0 through 40, so at most 41 frames appear. A getThreadStackTrace
     * frame at index 0 or a getStackTrace frame at index 1 is left out.
     */
    public static String getStackTraces(final StackTraceElement[] stackTraceElements)
            throws IllegalArgumentException {
        if (stackTraceElements == null || stackTraceElements.length <= 0) {
            throw new IllegalArgumentException("stackTraceElements must not be null or empty");
        }

        StringBuilder strb = new StringBuilder();
        int size = stackTraceElements.length;
        for (int i = 0; i < size && i <= MAX_STACKTRACE_DEPTH; i++) {
            if (i == 0 && "getThreadStackTrace".equals(stackTraceElements[0].getMethodName())) {
                continue;
            }

            if (i == 1 && "getStackTrace".equals(stackTraceElements[1].getMethodName())) {
                continue;
            }

            strb.append("\tat " + stackTraceElements[i].getClassName());
            strb.append(".");
            strb.append(stackTraceElements[i].getMethodName());
            strb.append("(");
            strb.append(stackTraceElements[i].getFileName());
            strb.append(":");
            strb.append(stackTraceElements[i].getLineNumber());
            strb.append(")\n");
        }
        return strb.toString();
    }

    /**
     * Holds the result after the first successful read. A null context or a thrown exception
     * returns false without caching, so later calls read the flags again.
     */
    private static Boolean sDebuglabel;
    public static boolean isDebug(Context context) {
        Boolean pref = sDebuglabel;
        if (pref != null) {
            return pref;
        }

        if (context == null) {
            return false;
        }

        try {
            ApplicationInfo info = context.getApplicationInfo();
            pref = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            sDebuglabel = pref;
        } catch (Exception e) {
            return false;
        }
        return pref;
    }

    /**
     * Each flag sets its own bit: startup is bit 0, scroll is bit 4 and perf is bit 8. With all
     * three true the result is 1 + 16 + 256 = 273.
     */
    public static int getHitRuleBit(boolean isPerfRuleHit, boolean isScrollRuleHit, boolean isStartupRuleHit) {
        int res = 0;
        if (isStartupRuleHit) {
            res |= 1;
        }
        if (isScrollRuleHit) {
            res |= 1 << 4;
        }
        if (isPerfRuleHit) {
            res |= 1 << 8;
        }

        return res;
    }
}
