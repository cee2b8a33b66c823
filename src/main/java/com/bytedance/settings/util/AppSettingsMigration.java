package com.bytedance.settings.util;

import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.Migration;

/**
 * SharedPreferences实现的迁移
 */
public class AppSettingsMigration implements Migration {
    /**
     * Fetched at construction from the app_setting store. If no context was available at that
     * moment, it is fetched again on each read until it is obtained.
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
        return getSp().getInt(key, 0);
    }

    @Override
    public long getLong(String key) {
        return getSp().getLong(key, 0);
    }

    @Override
    public float getFloat(String key) {
        return getSp().getFloat(key, 0f);
    }

    @Override
    public boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }

    @Override
    public String getString(String key) {
        return getSp().getString(key, "");
    }

    @Override
    public boolean contains(String key) {
        return getSp().contains(key);
    }

    private SharedPreferences getSp() {
        if (mSharedP == null) {
            mSharedP = SettingsHelper.getAppSettingSp();
        }
        return mSharedP;
    }
}
