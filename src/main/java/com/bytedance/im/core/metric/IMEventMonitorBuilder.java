/*
 * Collects a service, a name and params through chained calls; monitor() then passes all three to
 * the reporter in one call.
 */
package com.bytedance.im.core.metric;

import com.bytedance.im.core.client.IMClient;

import java.util.HashMap;
import java.util.Map;

/**
 * One monitor event, handed to the host's IIMLogReporter; dropped when none is set.
 */
public final class IMEventMonitorBuilder {

    private String mService;
    private String mName;
    /**
     * A repeated key keeps the last value put; HashMap accepts null keys and values, so a null
     * param is passed on as is.
     */
    private final Map<String, Object> mParams = new HashMap<>();

    private IMEventMonitorBuilder() {
    }

    public static IMEventMonitorBuilder newBuilder() {
        return new IMEventMonitorBuilder();
    }

    public IMEventMonitorBuilder service(String service) {
        mService = service;
        return this;
    }

    public IMEventMonitorBuilder name(String name) {
        mName = name;
        return this;
    }

    public IMEventMonitorBuilder putParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public void monitor() {
        // The reporter is looked up when monitor() runs, not when the builder is made, so one set
        // in between still receives the event.
        IIMLogReporter reporter = IMClient.inst().getLogReporter();
        if (reporter != null) {
            reporter.monitor(mService, mName, mParams);
        }
    }
}
