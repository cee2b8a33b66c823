/*
 * Builds analytics payloads and forwards each under a fixed event name to
 * ShareConfigManager.onAppLogEvent. MonitorEvent also uses params to build its category objects.
 */
package com.bytedance.ug.sdk.share.impl.event;

import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's analytics events, sent through the host's IShareEventConfig.onAppLogEvent.
 */
public class ShareEvent {

    public static void sendShareSuccessEvent(ShareContent content) {
        send("share_sdk_share_success", params("channel", content.getShareChanelType(),
                "content_type", content.getShareContentType()));
    }

    public static void sendHiddenReadEvent() {
        send("share_sdk_hidden_mark_read", new JSONObject());
    }

    public static void sendQrcodeReadEvent() {
        send("share_sdk_qrcode_read", new JSONObject());
    }

    public static void sendRequestRecogniseDataEvent(boolean success, String tokenType, String reason) {
        // The token type and reason go through String.valueOf, so a null reason is logged as the
        // text "null" rather than left out.
        send("share_sdk_token_recognise", params("status", success ? "success" : "failed",
                "token_type", tokenType, "reason", reason));
    }

    private static void send(String eventName, JSONObject params) {
        ShareConfigManager.getInstance().onAppLogEvent(eventName, params);
    }

    /**
     * A JSON object of the keys and values given in turn; values as strings.
     */
    static JSONObject params(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            // Pairs are read two at a time, and a trailing key without a value is dropped:
            // params("a", 1, "b") gives {"a":"1"}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                object.put(String.valueOf(keysAndValues[i]), String.valueOf(keysAndValues[i + 1]));
            }
        } catch (JSONException e) {
            // A put failure is only logged, and the pairs added before it are still returned.
            Logger.e(e.toString());
        }
        return object;
    }
}
