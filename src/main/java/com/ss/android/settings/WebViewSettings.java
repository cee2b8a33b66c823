/*
 * Declares a single nullable JSON setting for WebView white-screen detection, stored under the
 * module's storage key and converted from its stored string by JSONObjectTypeConverter.
 */
package com.ss.android.settings;

import androidx.annotation.Nullable;

import com.bytedance.news.common.settings.api.annotation.AbSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

import org.json.JSONObject;

@Settings(storageKey = "module_webview_settings")
public interface WebViewSettings extends ISettings {

    /**
     * The key here must match the literal the implementation uses for storage and caching.
     */
    @TypeConverter(JSONObjectTypeConverter.class)
    @AbSettingGetter(key = "tt_webview_white_screen_detect_settings", owner = "dev_alpha dev_beta dev_gamma", desc = "webView白屏检测配置", expiredDate = "2019-6-19")
    @Nullable
    JSONObject getWebViewWhiteScreenDetectSettings();

}
