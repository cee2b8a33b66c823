/*
 * Implements BaseAppLocalSettings on top of a Storage, exposing two int values and one long value
 * under fixed keys. Each getter reads Storage first. If the key is absent, it asks the migration
 * sources in list order and copies the first value it finds into Storage, so that source is read
 * at most once per key; if no source has the key, it returns zero. Each setter writes to Storage
 * and applies at once. The migration list is filled once in the constructor through InstanceCache,
 * with mInstanceCreator as the factory.
 */
package com.bytedance.article.baseapp.settings;

import com.bytedance.news.common.settings.api.Migration;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class BaseAppLocalSettings$$Impl implements BaseAppLocalSettings {

    private static final com.google.gson.Gson GSON = new com.google.gson.Gson();

    private Storage mStorage;

    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

    private final ArrayList<Migration> mMigrations = new ArrayList<>();

    /**
     * Factory handed to InstanceCache.obtain: it builds a new instance for each of the two
     * migration classes and returns null for any other class.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> clazz) {
            if (clazz == com.bytedance.settings.util.AppSettingsMigration.class) {
                return (T) new com.bytedance.settings.util.AppSettingsMigration();
            }
            if (clazz == com.bytedance.settings.util.LocalSettingsMigration.class) {
                return (T) new com.bytedance.settings.util.LocalSettingsMigration();
            }
            return null;
        }
    };

    public BaseAppLocalSettings$$Impl(Storage storage) {
        mStorage = storage;

        // Order matters: AppSettingsMigration is consulted before LocalSettingsMigration, so when
        // both hold a key the first one's value wins.
        mMigrations.add(InstanceCache.obtain(com.bytedance.settings.util.AppSettingsMigration.class,
                mInstanceCreator));
        mMigrations.add(InstanceCache.obtain(com.bytedance.settings.util.LocalSettingsMigration.class,
                mInstanceCreator));
    }

    @Override
    public int getAllowAppActivity() {
        // A stored value always takes priority; once a key is in Storage, whether set or migrated,
        // the migrations are never read for it again.
        if (mStorage.contains("allow_app_activity")) {
            return mStorage.getInt("allow_app_activity");
        } else {
            // 遍历迁移对象进行获取
            int settingValue;
            for (Migration migr : mMigrations) {
                if (migr.contains("allow_app_activity")) {
                    settingValue = migr.getInt("allow_app_activity");
                    // The value is written back and applied before returning. For example, with
                    // Storage lacking the key and AppSettingsMigration holding 1, this call stores
                    // 1 and returns 1, and the next call returns 1 straight from Storage.
                    mStorage.putInt("allow_app_activity", settingValue);
                    mStorage.apply();
                    return settingValue;
                }
            }

            // Nothing is written on this path, so every later call repeats the migration search
            // until a value is set.
            return 0;
        }
    }

    @Override
    public void setAllowAppActivity(int value) {
        // Overwrites any stored or migrated value; after this the getter no longer falls back to
        // the migrations.
        mStorage.putInt("allow_app_activity", value);
        mStorage.apply();
    }

    @Override
    public long getLastSyncEntryGroupListTime() {
        // Same storage-then-migrations lookup as getAllowAppActivity, but for a long value with a
        // default of 0L.
        if (mStorage.contains("last_sync_entry_group_list_time")) {
            return mStorage.getLong("last_sync_entry_group_list_time");
        } else {
            // 遍历迁移对象进行获取
            long settingValue;
            for (Migration migr : mMigrations) {
                if (migr.contains("last_sync_entry_group_list_time")) {
                    settingValue = migr.getLong("last_sync_entry_group_list_time");
                    mStorage.putLong("last_sync_entry_group_list_time", settingValue);
                    mStorage.apply();
                    return settingValue;
                }
            }

            return 0L;
        }
    }

    @Override
    public void setLastSyncEntryGroupListTime(long value) {
        mStorage.putLong("last_sync_entry_group_list_time", value);
        mStorage.apply();
    }

    @Override
    public int getInitGuard() {
        // Same lookup pattern for the init guard int, defaulting to 0 when neither Storage nor any
        // migration holds it.
        if (mStorage.contains("appdata_init_guard")) {
            return mStorage.getInt("appdata_init_guard");
        } else {
            // 遍历迁移对象进行获取
            int settingValue;
            for (Migration migr : mMigrations) {
                if (migr.contains("appdata_init_guard")) {
                    settingValue = migr.getInt("appdata_init_guard");
                    mStorage.putInt("appdata_init_guard", settingValue);
                    mStorage.apply();
                    return settingValue;
                }
            }

            return 0;
        }
    }

    @Override
    public void setInitGuard(int value) {
        mStorage.putInt("appdata_init_guard", value);
        mStorage.apply();
    }

}
