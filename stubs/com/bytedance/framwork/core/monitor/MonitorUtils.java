// Stands in for the APM SDK's MonitorUtils (monitor events sent to the analytics upload service,
// which is not rebuilt): each event is only written to the log.
package com.bytedance.framwork.core.monitor;

import android.util.Log;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Each monitor call only writes its method name and arguments, formatted by Arrays.toString, to
 * the Android info log under the "MonitorUtils" tag, where the APM SDK would report the event;
 * nothing is queued or sent.
 */
public final class MonitorUtils {
    private static final String TAG = "MonitorUtils";

    private MonitorUtils() {
    }

    /** The switches come with the server's monitor config, which is not fetched here: none is on. */
    public static boolean getLogTypeSwitch(String logType) {
        return false;
    }

    public static void monitorSLA(long startTime, long cost, String api, String ip, String stats, int status,
                                  int netType, JSONObject extra) {
        log("monitorSLA", startTime, cost, api, ip, stats, status, netType, extra);
    }

    public static void monitorApiError(long startTime, long cost, String api, String ip, String stats, int status,
                                       int netType, JSONObject extra) {
        log("monitorApiError", startTime, cost, api, ip, stats, status, netType, extra);
    }

    public static void monitorCommonLog(String logType, JSONObject logExtra) {
        log("monitorCommonLog", logType, logExtra);
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject logExtra) {
        log("monitorStatusRate", serviceName, status, logExtra);
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject logExtra) {
        log("monitorDuration", serviceName, duration, logExtra);
    }

    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration,
                                                JSONObject logExtra) {
        log("monitorStatusAndDuration", serviceName, status, duration, logExtra);
    }

    public static void monitorPerformance(String serviceName, String metricSwitchName, JSONObject extraValue,
                                          JSONObject extraStatus, JSONObject extraLog) {
        log("monitorPerformance", serviceName, metricSwitchName, extraValue, extraStatus, extraLog);
    }

    public static void monitorEvent(String serviceName, JSONObject category, JSONObject metric, JSONObject extraLog) {
        log("monitorEvent", serviceName, category, metric, extraLog);
    }

    public static void monitorOnTimer(String key, String type, float value) {
        log("monitorOnTimer", key, type, value);
    }

    private static void log(String method, Object... args) {
        Log.i(TAG, method + " " + Arrays.toString(args));
    }
}
