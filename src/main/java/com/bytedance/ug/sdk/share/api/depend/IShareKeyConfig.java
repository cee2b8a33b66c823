package com.bytedance.ug.sdk.share.api.depend;

import org.json.JSONObject;

/**
 * The app ids of the share platforms, by name ("wechat", "qq").
 */
public interface IShareKeyConfig {
    JSONObject getKeys();
}
