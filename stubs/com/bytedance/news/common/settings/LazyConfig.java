// Stands in for the settings framework's LazyConfig: builds the SettingsConfig when it is first
// needed.
package com.bytedance.news.common.settings;

public interface LazyConfig {
    SettingsConfig create();
}
