/*
 * Declares the setting behind the v1/v3 event flags: it is stored under EventConfig_Settings, read
 * from key tt_log_v3_double_send_enabled, parsed by LogV1V3TypeConverter, and falls back to
 * LogV1V3DefaultModel when absent.
 */
package com.ss.android.article.base.app;

import com.bytedance.news.common.settings.api.annotation.AbSettingGetter;
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(storageKey = "EventConfig_Settings")
public interface LogV1V3Settings extends ISettings {
    /**
     * 上报v1v3开关
     */
    @AbSettingGetter(key = "tt_log_v3_double_send_enabled", owner = "jdoe", desc = "log1.0 -> 3.0控制开关", expiredDate = "")
    @DefaultValueProvider(LogV1V3DefaultModel.class)
    @TypeConverter(LogV1V3TypeConverter.class)
    LogV1V3Model getLogV1V3Settings();
}
