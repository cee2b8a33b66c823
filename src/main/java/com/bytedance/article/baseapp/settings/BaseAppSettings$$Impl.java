/*
 * Implements BaseAppSettings over a Storage holding one int, use_ok_http. The getter reads
 * Storage; otherwise it falls back to the single AppSettingsMigration, copies any value found into
 * Storage, and returns -1 when no source has the key. updateSettings takes a SettingsData payload,
 * copies use_ok_http from its app-settings JSON when present, applies, and records the payload's
 * token for this module's storage key through MetaInfo.
 */
package com.bytedance.article.baseapp.settings;

import com.bytedance.news.common.settings.api.Migration;
import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class BaseAppSettings$$Impl implements BaseAppSettings {

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    private Storage mStorage;

    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

    private final ArrayList<Migration> mMigrations = new ArrayList<>();

    /**
     * Only AppSettingsMigration is known to this factory; any other class yields null.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> clazz) {
            if (clazz == com.bytedance.settings.util.AppSettingsMigration.class) {
                return (T) new com.bytedance.settings.util.AppSettingsMigration();
            }
            return null;
        }
    };

    public BaseAppSettings$$Impl(Storage storage) {
        mStorage = storage;

        mMigrations.add(InstanceCache.obtain(com.bytedance.settings.util.AppSettingsMigration.class,
                mInstanceCreator));
    }

    @Override
    public int getUseOkHttp() {
        if (mStorage.contains("use_ok_http")) {
            return mStorage.getInt("use_ok_http");
        } else {
            // 遍历迁移对象进行获取
            int settingValue;
            for (Migration migr : mMigrations) {
                if (migr.contains("use_ok_http")) {
                    settingValue = migr.getInt("use_ok_http");
                    mStorage.putInt("use_ok_http", settingValue);
                    mStorage.apply();
                    return settingValue;
                }
            }

            // -1 matches the defaultInt declared on the interface method, so a stored 0 can be
            // told apart from a value that was never set.
            return -1;
        }
    }

    @Override
    public void updateSettings(SettingsData settings) {
        // A null payload changes nothing, including the stored update token.
        if (settings != null) {
            MetaInfo metaInfo =
                    MetaInfo.getInstance(GlobalConfig.getContext());
            
            JSONObject appSettings = settings.getAppSettings();

            if (appSettings != null) {
                // If the key is absent, the stored value is kept. If the key is present but not
                // numeric, optInt yields 0 and that 0 is stored.
                if (appSettings.has("use_ok_http")) {
                    mStorage.putInt("use_ok_http",
                             appSettings.optInt("use_ok_http"));
                }
             }

            // Both the apply and the token update run even when the app-settings JSON is null or
            // lacks the key.
            mStorage.apply();
            // This string equals the storageKey in BaseAppSettings' @Settings annotation.
            metaInfo.setStorageKeyUpdateToken("module_baseapp_app_settings", settings.getToken());
        }
    }

}
