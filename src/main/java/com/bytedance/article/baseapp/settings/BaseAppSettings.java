/*
 * Declares one read-only app setting, use_ok_http, which defaults to -1. It is stored under
 * module_baseapp_app_settings, with AppSettingsMigration as the fallback source, and
 * BaseAppSettings$$Impl implements it.
 */
package com.bytedance.article.baseapp.settings;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.settings.util.AppSettingsMigration;

@Settings(
        migrations = {AppSettingsMigration.class},
        storageKey = "module_baseapp_app_settings"
)
public interface BaseAppSettings extends ISettings {

    @AppSettingGetter(key = "use_ok_http", defaultInt = -1, desc = "客户端是否使用ok_http", owner = "settings_owner")
    int getUseOkHttp();
}
