// Stands in for the settings framework's ISettings: a settings interface that takes server payloads.
package com.bytedance.news.common.settings.api.annotation;

import com.bytedance.news.common.settings.api.SettingsData;

public interface ISettings {
    void updateSettings(SettingsData settingsData);
}
