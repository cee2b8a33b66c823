/*
 * Declares three locally stored values as getter and setter pairs, each tied to a storage key by
 * its annotation, under the group key module_baseapp_local_settings. BaseAppLocalSettings$$Impl
 * implements it with the same keys and reads the two listed migrations, in the order given here,
 * when a key has not been stored yet.
 */
package com.bytedance.article.baseapp.settings;

import com.bytedance.news.common.settings.api.annotation.ILocalSettings;
import com.bytedance.news.common.settings.api.annotation.LocalSettingGetter;
import com.bytedance.news.common.settings.api.annotation.LocalSettingSetter;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.settings.util.AppSettingsMigration;
import com.bytedance.settings.util.LocalSettingsMigration;

/**
 * The order in this list matches the order in which the implementation consults the migrations for
 * a missing key.
 */
@Settings(
        migrations = {AppSettingsMigration.class, LocalSettingsMigration.class},
        storageKey = "module_baseapp_local_settings"
)
public interface BaseAppLocalSettings extends ILocalSettings {

    @LocalSettingGetter(key = "allow_app_activity")
    int getAllowAppActivity();

    @LocalSettingSetter(key = "allow_app_activity")
    void setAllowAppActivity(int allowAppActivity);

    // The only long value here; its getter and setter use getLong and putLong rather than the int
    // accessors.
    @LocalSettingGetter(key = "last_sync_entry_group_list_time")
    long getLastSyncEntryGroupListTime();

    @LocalSettingSetter(key = "last_sync_entry_group_list_time")
    void setLastSyncEntryGroupListTime(long saveTime);

    @LocalSettingGetter(key = "appdata_init_guard")
    int getInitGuard();

    @LocalSettingSetter(key = "appdata_init_guard")
    void setInitGuard(int initGuard);
}
