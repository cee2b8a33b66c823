/*
 * Declares the settings contract for the image retry policy under one storage key. Stored strings
 * are parsed by RetrySettingConverter, and DefaultRetrySettingModel supplies the value when
 * nothing is stored.
 */
package com.ss.android.image.retry;

import com.bytedance.news.common.settings.api.annotation.AbSettingGetter;
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

/**
 * Description: 图片请求重试策略
 */
@Settings(storageKey = "tt_image_retry_strategy")
public interface RetrySetting extends ISettings {

    /**
     * RetrySetting$$Impl implements this getter, wiring the converter and default provider named
     * here.
     */
    @DefaultValueProvider(DefaultRetrySettingModel.class)
    @TypeConverter(RetrySettingConverter.class)
    @AbSettingGetter(key = "tt_image_retry_strategy", desc = "图片请求失败重试策略", owner = "image_owner", expiredDate = "")
    RetrySettingModel getRetrySettingModel();
}
