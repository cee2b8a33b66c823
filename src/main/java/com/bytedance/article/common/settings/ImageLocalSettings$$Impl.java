/*
 * Implements ImageLocalSettings over a Storage, and each getter reads its key from storage first.
 * If the key is absent, the migrations are checked in order, and the first that holds it has its
 * value copied into storage and applied, so later reads skip the migration. If none holds it, the
 * getter returns 0 or false and writes nothing. Setters write straight to storage and apply. The
 * only migration is an ImageSettingMigration obtained through InstanceCache at construction.
 */
package com.bytedance.article.common.settings;

import com.bytedance.news.common.settings.api.Migration;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.JsonUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLocalSettings$$Impl implements ImageLocalSettings {

    private static final Gson GSON = new Gson();

    private Storage mStorage;

    private final ConcurrentHashMap<String,Object> mCachedSettings = new ConcurrentHashMap<>();

    private final ArrayList<Migration> mMigrations = new ArrayList<>();

    /**
     * Factory handed to InstanceCache; it builds only ImageSettingMigration and returns null for
     * any other type.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> type) {
            if(type == ImageSettingMigration.class) {
                return (T)new ImageSettingMigration();
            }
            return null;
        }
    };

    public ImageLocalSettings$$Impl(Storage storage){
        mStorage = storage;
        // Registered here, so the migration order is fixed at construction and holds a single
        // entry.
        mMigrations.add(InstanceCache.obtain(ImageSettingMigration.class,mInstanceCreator));
    }

    @Override
    public int getLoadImagePref() {
        if(mStorage.contains("load_image_pref")){
            return mStorage.getInt("load_image_pref");
        }
        for(Migration migration:mMigrations){
            boolean has_key = migration.contains("load_image_pref");
            if(has_key){
                int value = migration.getInt("load_image_pref");
                // Once copied, storage wins on every later read, so a later change to this key in
                // the migration source is no longer seen.
                mStorage.putInt("load_image_pref",value);
                mStorage.apply();
                return value;
            }

        }
        // Nothing is written on a miss, so a later call repeats the migration lookup.
        return 0;
    }

    @Override
    public void setLoadImagepref(int pref) {
        mStorage.putInt("load_image_pref",pref);
        mStorage.apply();
    }

    @Override
    public boolean getIsImageDisplayModeChangedByUser() {
        if(mStorage.contains("is_image_display_mode_changed_by_user")){
            return mStorage.getBoolean("is_image_display_mode_changed_by_user");
        }
        for(Migration migration:mMigrations){
            boolean has_key = migration.contains("is_image_display_mode_changed_by_user");
            if(has_key){
                // Unlike the int and long getters, this value goes through JsonUtil.optBoolean
                // with the migration rather than migration.getBoolean.
                boolean value = JsonUtil.optBoolean(migration,("is_image_display_mode_changed_by_user"));
                mStorage.putBoolean("is_image_display_mode_changed_by_user",value);
                mStorage.apply();
                return value;
            }

        }
        return false;
    }

    @Override
    public void setIsImageDisplayModeChangedByUser(boolean mode) {
        mStorage.putBoolean("is_image_display_mode_changed_by_user",mode);
        mStorage.apply();
    }

    @Override
    public long getClearCacheTime() {
        if(mStorage.contains("clear_cache_time")){
            return mStorage.getLong("clear_cache_time");
        }
        for(Migration migration:mMigrations){
            boolean has_key = migration.contains("clear_cache_time");
            if(has_key){
                long value = migration.getLong("clear_cache_time");
                mStorage.putLong("clear_cache_time",value);
                mStorage.apply();
                return value;
            }

        }
        return 0;
    }

    @Override
    public void setClearCacheTime(long time) {
        mStorage.putLong("clear_cache_time",time);
        mStorage.apply();
    }
}
