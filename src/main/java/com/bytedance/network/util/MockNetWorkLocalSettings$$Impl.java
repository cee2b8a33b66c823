/*
 * Implements the mock-network settings interface over an injected Storage. The getter reads
 * "mock_network_type" from storage first. If the key is missing, it checks each migration in
 * order, copies the first value found into storage and applies it, so later reads are served from
 * storage directly. The setter writes and applies immediately. The migration list holds one
 * LocalSettingsMigration, obtained through InstanceCache with the creator below.
 */
package com.bytedance.network.util;

import com.bytedance.news.common.settings.api.Migration;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.settings.util.LocalSettingsMigration;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class MockNetWorkLocalSettings$$Impl implements MockNetWorkLocalSettings {
  private static final Gson GSON = new Gson();

  private Storage mStorage;

  private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

  private final ArrayList<Migration> mMigrations = new ArrayList<>();

  /**
   * Builds only LocalSettingsMigration; for any other class it returns null.
   */
  private final InstanceCreator mInstanceCreator = new InstanceCreator() {
    @Override
    public <T> T create(Class<T> cls) {
      if (cls == com.bytedance.settings.util.LocalSettingsMigration.class) {
        return (T) new com.bytedance.settings.util.LocalSettingsMigration();
      }
      return null;
    }
  };

  public MockNetWorkLocalSettings$$Impl(Storage storage) {
    mStorage = storage;
    // The constructor fills the migration list, so the getter's fallback loop always has this one
    // migration to check.
    mMigrations.add(InstanceCache.obtain(LocalSettingsMigration.class, mInstanceCreator));
  }

  @Override
  public String getMockNetworkType() {
    final String key = "mock_network_type";
    if (mStorage.contains(key)) {
      return mStorage.getString(key);
    } else {
      // Migrations are tried in list order, and the first one containing the key wins.
      for (int i = 0; i < mMigrations.size(); i++) {
        Migration migration = mMigrations.get(i);
        if (migration.contains(key)) {
          final String value = migration.getString(key);
          // Copying the migrated value into storage makes the next call take the storage branch
          // above.
          mStorage.putString(key, value);
          mStorage.apply();
          return value;
        }
      }
      // An empty string means neither storage nor any migration has the key; MockNetWorkUtils
      // reads empty as no mock set.
      return "";
    }
  }

  @Override
  public void setMockNetworkType(String value) {
    final String key = "mock_network_type";
    mStorage.putString(key, value);
    mStorage.apply();
  }
}
