/*
 * Checks TLog's on/off gate and MonitorVariables' hand-over of the start time, both through
 * Robolectric's ShadowLog. A force_close flag is written to the TLog preferences before
 * TLogInitHelper.init reads it; after that, lines are dropped unless debug mode is on. TLog's
 * static switches are reset in a finally block so later tests log normally.
 */
package com.bytedance.article.common.monitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** TLog's gate and MonitorToutiao's hand-over to the monitor, seen in the log. */
@RunWith(RobolectricTestRunner.class)
public class TLogTest {

    @Test
    public void forceCloseRestoredFromPrefsDropsLinesUnlessDebugging() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so init finds the flag when it reads the preferences.
        context.getSharedPreferences("tlog_meta_setting_main", Context.MODE_PRIVATE).edit()
                .putBoolean("force_close", true).commit();
        TLogInitHelper.init(context, "main", true);
        try {
            // Dropped: force close is on and debug mode is still off.
            TLog.i("TLogTest", "closed");
            TLog.setDebugMode(true);
            // Debug mode overrides force close, so this line reaches the log.
            TLog.i("TLogTest", "debugging");
        } finally {
            TLog.setDebugMode(false);
            TLog.setForceClose(false);
        }
        String log = logged("TLogTest");
        assertFalse(log.contains("closed"));
        assertTrue(log.contains("debugging"));
    }

    @Test
    public void appStartTimeGoesToTheMonitor() {
        // The start time is set 2500 ms in the past so the upload has a positive duration to send.
        MonitorVariables.setAppStartTime(System.currentTimeMillis() - 2500);
        MonitorVariables.uploadAppStartTime(0, 0);
        // The monitor call is seen as a "monitorOnTimer" line under tag MonitorUtils listing
        // appFirstStartTime and duration.
        assertTrue(logged("MonitorUtils").contains("monitorOnTimer [appFirstStartTime, duration, "));
    }

    private static String logged(String tag) {
        StringBuilder sb = new StringBuilder();
        // Joins every message for the tag, one per line, so the checks can look for substrings.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }
}
