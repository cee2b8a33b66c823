/*
 * Declares the settings stored under the common_util_settings key. Its one getter maps a server
 * key to a boolean that tells callers whether to use the newer immersed status bar.
 */
package com.ss.android.common.settings;

import com.bytedance.news.common.settings.api.annotation.AppSettingGetter;
import com.bytedance.news.common.settings.api.annotation.ISettings;
import com.bytedance.news.common.settings.api.annotation.Settings;

@Settings(storageKey = "common_util_settings")
public interface CommonUtilSettings extends ISettings {

    // True until the server sends the key.
    @AppSettingGetter(key = "tt_use_new_immersed_status_bar", defaultBoolean = true, desc = "use the new immersed status bar")
    boolean useNewImmersedStatusBar();
}
