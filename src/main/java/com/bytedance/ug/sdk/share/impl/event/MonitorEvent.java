/*
 * Each public method reports one SDK milestone by building a ShareMonitorEvent with a fixed
 * service name, a status and a category object, and passing it to ShareConfigManager. The same
 * service names are used by the matching ShareEvent analytics calls.
 */
package com.bytedance.ug.sdk.share.impl.event;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.api.entity.ShareMonitorEvent;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

import org.json.JSONObject;

/**
 * The SDK's monitoring events (status 0 success, 1 failure), sent through the host's
 * IShareEventConfig.onMonitorEvent.
 */
public class MonitorEvent {

    public static void monitorShareSuccess(ShareContent content) {
        // The category holds only the channel, as a string built by ShareEvent.params, so a null
        // channel type becomes the text "null".
        monitor("share_sdk_share_success", 0, ShareEvent.params("channel", content.getShareChanelType()));
    }

    public static void monitorHiddenMarkRead() {
        monitor("share_sdk_hidden_mark_read", 0, new JSONObject());
    }

    public static void monitorQrcodeRead() {
        monitor("share_sdk_qrcode_read", 0, new JSONObject());
    }

    public static void monitorShareTokenRecognise(boolean success) {
        monitor("share_sdk_token_recognise", success ? 0 : 1, new JSONObject());
    }

    private static void monitor(String serviceName, int status, JSONObject category) {
        ShareConfigManager.getInstance().onMonitorEvent(new ShareMonitorEvent(serviceName, status, category));
    }
}
