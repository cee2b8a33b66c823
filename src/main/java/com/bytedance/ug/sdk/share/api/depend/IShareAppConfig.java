package com.bytedance.ug.sdk.share.api.depend;

import android.content.Context;

import org.json.JSONObject;

/**
 * The host app: its ids, its page opener, and its switches (getExtraConfig: "enable_token",
 * "enable_hidden_watermark", "enable_qrcode_parse", "check_album_image_num").
 */
public interface IShareAppConfig {
    void openPage(Context context, String uriString);

    JSONObject getExtraConfig();

    String getDeviceId();

    String getAppId();
}
