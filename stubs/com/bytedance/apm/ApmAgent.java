// Stands in for the APM SDK's ApmAgent: monitor events sent to the monitor server, an analytics
// upload service that is not rebuilt. Each event is only written to the log.
package com.bytedance.apm;

import android.util.Log;

import org.json.JSONObject;

public final class ApmAgent {
    private static final String TAG = "ApmAgent";

    private ApmAgent() {
    }

    public static void monitorCommonLog(String logType, JSONObject logExtra) {
        Log.i(TAG, "monitorCommonLog " + logType + " " + logExtra);
    }

    public static void monitorStatusAndEvent(String serviceName, int status, JSONObject category,
                                             JSONObject metric, JSONObject logExtra) {
        Log.i(TAG, "monitorStatusAndEvent " + serviceName + " " + status + " " + category + " " + metric + " "
                + logExtra);
    }
}
