// Stands in for the analytics SDK's MobClickCombiner: events go to AppLog under category "umeng";
// page sessions are not tracked.
package com.ss.android.common.lib;

import android.content.Context;

import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public final class MobClickCombiner {
    private MobClickCombiner() {
    }

    public static void onEvent(Context context, String event, String label, long value, long extValue,
                               JSONObject extJson) {
        AppLog.onEvent(context, "umeng", event, label, value, extValue, extJson);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
