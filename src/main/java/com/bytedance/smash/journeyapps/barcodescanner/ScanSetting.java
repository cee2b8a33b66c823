/*
 * Declares the scan settings read under storage key tt_scan_code_config, a model with a disable
 * switch and a safe URL prefix. DefaultScanSettingModel supplies the default value and
 * ScanSettingConverter parses the stored JSON; ScanSetting$$Impl implements the interface.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.bytedance.news.common.settings.api.annotation.AbSettingGetter;
import com.bytedance.news.common.settings.api.annotation.DefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.api.annotation.TypeConverter;

@Settings(storageKey = "tt_scan_code_config")
public interface ScanSetting extends ISettings {

    @AbSettingGetter(owner = "owner_example", key = "tt_scan_code_config", desc = "扫一扫开关和安全前缀", expiredDate = "")
    @DefaultValueProvider(DefaultScanSettingModel.class)
    @TypeConverter(ScanSettingConverter.class)
    ScanSettingModel getScanSettingModel();
}
