// Stands in for the analytics SDK's AppLogNewUtils: v3 events go to AppLog.
package com.ss.android.common.lib;

import android.os.Bundle;

import com.ss.android.common.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppLogNewUtils {
    private AppLogNewUtils() {
    }

    public static void onEventV3(String event, JSONObject params) {
        AppLog.onEventV3(event, params);
    }

    public static void onEventV3Bundle(String event, Bundle params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (String key : params.keySet()) {
                try {
                    json.put(key, JSONObject.wrap(params.get(key)));
                } catch (JSONException ignored) {
                }
            }
        }
        AppLog.onEventV3(event, json);
    }
}
