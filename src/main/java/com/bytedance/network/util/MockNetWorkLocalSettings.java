/*
 * Declares a string setting under the storage key "mock_network" with the one key
 * "mock_network_type", read and written through annotated accessors, and names
 * LocalSettingsMigration as the fallback source the generated implementation checks.
 */
package com.bytedance.network.util;

import com.bytedance.news.common.settings.api.annotation.ILocalSettings;
import com.bytedance.news.common.settings.api.annotation.LocalSettingGetter;
import com.bytedance.news.common.settings.api.annotation.LocalSettingSetter;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.settings.util.LocalSettingsMigration;

@Settings(migrations = {LocalSettingsMigration.class},
        storageKey = "mock_network")
interface MockNetWorkLocalSettings extends ILocalSettings {

    @LocalSettingGetter(key = "mock_network_type")
    String getMockNetworkType();

    @LocalSettingSetter(key = "mock_network_type")
    void setMockNetworkType(String content);
}
