package com.bytedance.ug.sdk.share.api.depend;

import com.bytedance.ug.sdk.share.api.entity.ShareMonitorEvent;

import org.json.JSONObject;

/**
 * Where the SDK's analytics events, monitoring events and log lines (android.util.Log levels) go.
 */
public interface IShareEventConfig {
    void onAppLogEvent(String eventName, JSONObject logData);

    void onMonitorEvent(ShareMonitorEvent monitorEvent);

    void onALogEvent(int level, String tag, String msg);
}
