/*
 * Static pass-throughs: each method calls a matching MonitorUtils method with its arguments in the
 * same order, and getLogTypeSwitch returns that method's result.
 */
package com.bytedance.article.common.monitor;

import com.bytedance.framwork.core.monitor.MonitorUtils;

import org.json.JSONObject;

/**
 * The app's entry to monitoring: each report and switch query is handed on to MonitorUtils.
 */
public class MonitorToutiao {

    /**
     * Whether logs of the given type are switched on, as MonitorUtils reports it.
     */
    public static boolean getLogTypeSwitch(String logType) {
        return MonitorUtils.getLogTypeSwitch(logType);
    }

    /**
     * The SLA and API-error reports share one argument list, passed through unchanged.
     */
    public static void monitorSLA(long startTime, long cost, String api, String ip, String stats, int status,
                                  int netType, JSONObject extra) {
        MonitorUtils.monitorSLA(startTime, cost, api, ip, stats, status, netType, extra);
    }

    public static void monitorApiError(long startTime, long cost, String api, String ip, String stats, int status,
                                       int netType, JSONObject extra) {
        MonitorUtils.monitorApiError(startTime, cost, api, ip, stats, status, netType, extra);
    }

    /**
     * Forwards to monitorCommonLog; only this method and monitorDirectOnTimer use a different name
     * from their target.
     */
    public static void monitorLogSend(String logType, JSONObject log) {
        MonitorUtils.monitorCommonLog(logType, log);
    }

    public static void monitorStatusRate(String serviceName, int status, JSONObject logExtra) {
        MonitorUtils.monitorStatusRate(serviceName, status, logExtra);
    }

    public static void monitorDuration(String serviceName, JSONObject duration, JSONObject logExtra) {
        MonitorUtils.monitorDuration(serviceName, duration, logExtra);
    }

    public static void monitorStatusAndDuration(String serviceName, int status, JSONObject duration,
                                                JSONObject logExtra) {
        MonitorUtils.monitorStatusAndDuration(serviceName, status, duration, logExtra);
    }

    /**
     * Forwards to MonitorUtils.monitorOnTimer with key, type and value in the same order.
     */
    public static void monitorDirectOnTimer(String key, String type, long value) {
        MonitorUtils.monitorOnTimer(key, type, value);
    }
}
