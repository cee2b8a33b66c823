/*
 * Declares image-related local settings stored under the storage key module_image_local_settings,
 * and an annotation binds each getter and setter to a key. ImageLocalSettings$$Impl implements
 * them and consults ImageSettingMigration when storage lacks a key.
 */
package com.bytedance.article.common.settings;

import com.bytedance.news.common.settings.api.annotation.ILocalSettings;
import com.bytedance.news.common.settings.api.annotation.LocalSettingGetter;
import com.bytedance.news.common.settings.api.annotation.LocalSettingSetter;
import com.bytedance.news.common.settings.api.annotation.Settings;

/**
 * The listed migrations are the sources read for a key missing from storage, before the getter
 * falls back to 0 or false.
 */
@Settings(
        migrations = {
                ImageSettingMigration.class
        },
        storageKey = "module_image_local_settings"
)
public interface ImageLocalSettings extends ILocalSettings {

    @LocalSettingGetter(key = "load_image_pref")
    int getLoadImagePref();

    // Writes the same key the getter reads, despite the differing capitalisation in the method
    // name.
    @LocalSettingSetter(key = "load_image_pref")
    void setLoadImagepref(int pref);

    @LocalSettingGetter(key = "is_image_display_mode_changed_by_user")
    boolean getIsImageDisplayModeChangedByUser();

    @LocalSettingSetter(key = "is_image_display_mode_changed_by_user")
    void setIsImageDisplayModeChangedByUser(boolean mode);


    // 清理缓存时间
    @LocalSettingGetter(key = "clear_cache_time")
    long getClearCacheTime();

    @LocalSettingSetter(key = "clear_cache_time")
    void setClearCacheTime(long mode);


}
