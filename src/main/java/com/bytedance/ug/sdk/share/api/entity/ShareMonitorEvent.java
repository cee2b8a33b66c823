/*
 * Bundles one monitoring event. The service name, status and category are fixed when the event is
 * built. The metric and log-extra JSON objects start empty, and callers fill them through their
 * getters.
 */
package com.bytedance.ug.sdk.share.api.entity;

import org.json.JSONObject;

/**
 * A monitoring event of the share SDK, handed to the host's IShareEventConfig.
 */
public class ShareMonitorEvent {
    private final String mServiceName;
    private final int mStatus;
    private final JSONObject mCategory;
    /**
     * Created with the event and never replaced, so each getMetric call returns this same object
     * and puts on it land in the event.
     */
    private final JSONObject mMetric = new JSONObject();
    private final JSONObject mLogExtra = new JSONObject();

    public ShareMonitorEvent(String serviceName, int status, JSONObject category) {
        mServiceName = serviceName;
        mStatus = status;
        mCategory = category;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public int getStatus() {
        return mStatus;
    }

    public JSONObject getCategory() {
        return mCategory;
    }

    public JSONObject getMetric() {
        return mMetric;
    }

    public JSONObject getLogExtra() {
        return mLogExtra;
    }
}
