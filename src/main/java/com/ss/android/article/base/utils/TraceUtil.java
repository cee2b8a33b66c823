/*
 * Forwards trace sections to TraceCompat only while the static switch is on.
 */
package com.ss.android.article.base.utils;

import androidx.core.os.TraceCompat;

/**
 * 系统 trace
 */
public class TraceUtil {
    private static boolean TRACE_ENABLED = false;

    public static void setTraceEnabled(boolean traceEnabled) {
        TRACE_ENABLED = traceEnabled;
    }

    /**
     * Keep the switch unchanged between a begin and its end, or the sections become unbalanced.
     */
    public static void beginSection(String sectionName) {
        if (TRACE_ENABLED) {
            TraceCompat.beginSection(sectionName);
        }
    }

    public static void endSection() {
        if (TRACE_ENABLED) {
            TraceCompat.endSection();
        }
    }
}
