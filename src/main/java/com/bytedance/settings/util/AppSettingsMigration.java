package com.bytedance.settings.util;

import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.Migration;

/**
 * SharedPreferences实现的迁移
 */
public class AppSettingsMigration implements Migration {
    /**
     * Fetched once at construction from the app_setting store. It stays null if no context was
     * available at that moment.
     */
    private SharedPreferences mSharedP;

    public AppSettingsMigration() {
        mSharedP = SettingsHelper.getAppSettingSp();
    }

    /**
     * Missing keys read as 0, false or empty. Use contains to tell these from stored values.
     */
    @Override
    public int getInt(String key) {
        return mSharedP.getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return mSharedP.getLong(key, 0);
    }

    @Override
    public float getFloat(String key) {
        return mSharedP.getFloat(key, 0f);
    }

    @Override
    public boolean getBoolean(String key) {
        return mSharedP.getBoolean(key, false);
    }

    @Override
    public String getString(String key) {
        return mSharedP.getString(key, "");
    }

    @Override
    public boolean contains(String key) {
        return mSharedP.contains(key);
    }
}
