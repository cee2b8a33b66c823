// Stands in for the settings framework's SettingsData: a settings payload (app settings JSON and
// its update token) handed to ISettings.updateSettings.
package com.bytedance.news.common.settings.api;

import org.json.JSONObject;

public class SettingsData {
    private final JSONObject mAppSettings;
    private final String mToken;

    public SettingsData(JSONObject appSettings, String token) {
        mAppSettings = appSettings;
        mToken = token;
    }

    public JSONObject getAppSettings() {
        return mAppSettings;
    }

    public String getToken() {
        return mToken;
    }
}
