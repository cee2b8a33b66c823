// Stands in for the settings framework's SettingsManager: obtain(X.class) builds the checked-in
// X$$Impl over a Storage backed by the SharedPreferences named by X's @Settings storage key, once
// per class.
package com.bytedance.news.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.annotation.Settings;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;

public final class SettingsManager {

    private static final InstanceCreator IMPL_CREATOR = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> clazz) {
            Settings settings = clazz.getAnnotation(Settings.class);
            if (settings == null) {
                throw new IllegalArgumentException(clazz.getName() + " has no @Settings");
            }
            try {
                Class<?> impl = Class.forName(clazz.getName() + "$$Impl", true, clazz.getClassLoader());
                SharedPreferences prefs = GlobalConfig.getContext()
                        .getSharedPreferences(settings.storageKey(), Context.MODE_PRIVATE);
                return clazz.cast(impl.getConstructor(Storage.class).newInstance(new PrefsStorage(prefs)));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no implementation for " + clazz.getName(), e);
            }
        }
    };

    private SettingsManager() {
    }

    public static void init(LazyConfig config) {
        GlobalConfig.setLazyConfig(config);
    }

    public static <T> T obtain(Class<T> clazz) {
        return InstanceCache.obtain(clazz, IMPL_CREATOR);
    }

    /** Writes go to one editor, which apply() hands to the preferences. */
    private static final class PrefsStorage implements Storage {
        private final SharedPreferences mPrefs;
        private final SharedPreferences.Editor mEditor;

        PrefsStorage(SharedPreferences prefs) {
            mPrefs = prefs;
            mEditor = prefs.edit();
        }

        @Override
        public boolean contains(String key) {
            return mPrefs.contains(key);
        }

        @Override
        public int getInt(String key) {
            return mPrefs.getInt(key, 0);
        }

        @Override
        public long getLong(String key) {
            return mPrefs.getLong(key, 0L);
        }

        @Override
        public boolean getBoolean(String key) {
            return mPrefs.getBoolean(key, false);
        }

        @Override
        public String getString(String key) {
            return mPrefs.getString(key, null);
        }

        @Override
        public void putInt(String key, int value) {
            mEditor.putInt(key, value);
        }

        @Override
        public void putLong(String key, long value) {
            mEditor.putLong(key, value);
        }

        @Override
        public void putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
        }

        @Override
        public void putString(String key, String value) {
            mEditor.putString(key, value);
        }

        @Override
        public void apply() {
            mEditor.apply();
        }
    }
}
