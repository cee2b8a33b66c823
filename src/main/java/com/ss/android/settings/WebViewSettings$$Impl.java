/*
 * Implements the settings interface on top of a key-value Storage, exposing one JSON setting that
 * is parsed lazily and cached. The getter checks the in-memory cache first, then reads the raw
 * string from storage and parses it with a converter obtained through InstanceCache and this
 * class's creator. updateSettings writes new raw strings into storage and evicts the cached
 * object, so the next read parses the new value.
 */
package com.ss.android.settings;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WebViewSettings$$Impl implements WebViewSettings {

    private static final Gson GSON = new Gson();

    private final ConcurrentHashMap<String, Object> mStickySettings;

    private final ConcurrentHashMap<String, Object> mTransientSettings;

    private final ConcurrentHashMap<String, Object> mCachedSettings;

    private final InstanceCreator mInstanceCreator;

    private Storage mStorage;

    public WebViewSettings$$Impl(Storage storage) {
        mStickySettings = new ConcurrentHashMap();
        mTransientSettings = new ConcurrentHashMap();
        mCachedSettings = new ConcurrentHashMap();
        // Only JSONObjectTypeConverter can be built here; a request for any other class returns
        // null.
        mInstanceCreator = new InstanceCreator(){
          @Override
          public <T> T create(Class<T> clazz) {
            if (clazz == JSONObjectTypeConverter.class
            ) {
              return (T) new JSONObjectTypeConverter();
            }
            return null;
          }
        };
        mStorage = storage;
    }

    @Override
    public JSONObject getWebViewWhiteScreenDetectSettings() {
        // On a cache hit, the parsed object is returned without touching storage or the converter.
        if (mCachedSettings
                .containsKey("tt_webview_white_screen_detect_settings")) {
            return (JSONObject) mCachedSettings
                    .get("tt_webview_white_screen_detect_settings");
        }
        JSONObject value = null;
        if (mStorage.contains("tt_webview_white_screen_detect_settings")) {
            String v = mStorage.getString("tt_webview_white_screen_detect_settings");
            JSONObjectTypeConverter converter = InstanceCache.obtain(JSONObjectTypeConverter.class, mInstanceCreator);
            value = converter.to(v);

        }
        // A null result, such as a missing key, is not cached, so every later call reads storage
        // again until a value is found.
        if (value != null) {
            mCachedSettings.put("tt_webview_white_screen_detect_settings", value);
        }
        return value;
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        if (settingsData == null) {
            return;
        }
        MetaInfo meta = MetaInfo.getInstance(GlobalConfig.getContext());
        JSONObject appJson = settingsData.getAppSettings();
        if (appJson != null && appJson
                .has("tt_webview_white_screen_detect_settings")) {
            // optString turns a nested JSON object into its text form, which is what the getter
            // later hands to the converter.
            mStorage.putString("tt_webview_white_screen_detect_settings", appJson
                    .optString("tt_webview_white_screen_detect_settings"));
            // Evicting after the write makes the getter reparse the new string instead of
            // returning the stale object.
            mCachedSettings.remove("tt_webview_white_screen_detect_settings");
        }

        // apply and the token update run even when the payload lacked this key.
        mStorage.apply();
        meta.setStorageKeyUpdateToken("module_webview_settings", settingsData.getToken());
    }
}
