/*
 * Supplies the share SDK's app-level settings: an extra config with enable_token set to false,
 * plus device and app identifiers taken from the device-register and app-log libraries, while
 * page-open requests are ignored.
 */
package com.android.et.english.plugins.share.config;

import android.content.Context;

import com.bytedance.ug.sdk.share.api.depend.IShareAppConfig;
import com.ss.android.common.applog.AppLog;
import com.ss.android.deviceregister.DeviceRegisterManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareAppConfigImpl implements IShareAppConfig {

    /**
     * The body is empty, so any URI the share SDK asks to open has no effect.
     */
    @Override
    public void openPage(Context context, String uriString) {

    }

    @Override
    public JSONObject getExtraConfig() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("enable_token", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String getDeviceId() {
        return DeviceRegisterManager.getDeviceId();
    }

    @Override
    public String getAppId() {
        // The numeric app id is handed back as its decimal string.
        return String.valueOf(AppLog.getAppId());
    }
}
