/*
 * Backs the LogV1V3Settings getter with a Storage instance. The stored JSON string is converted
 * once into a LogV1V3Model and cached in memory, and when nothing is stored the default model
 * provider supplies the value. updateSettings writes new server values into storage and drops the
 * cached model so the next read parses the string again.
 */
package com.ss.android.article.base.app;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider;
import com.bytedance.news.common.settings.api.annotation.ITypeConverter;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LogV1V3Settings$$Impl implements LogV1V3Settings {
    private Storage mStorage;

    public LogV1V3Settings$$Impl(Storage storage) {
        mStorage = storage;
    }

    private static final Gson GSON = new Gson();

    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

    /**
     * Builds the converter and the default provider when InstanceCache.obtain asks for them; any
     * other class yields null.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> klass) {
                if (klass == LogV1V3DefaultModel.class) {
                    return (T) new LogV1V3DefaultModel();
                }
                if (klass == LogV1V3TypeConverter.class) {
                    return (T) new LogV1V3TypeConverter();
                }
                return null;
        }
    };

    @Override
    public LogV1V3Model getLogV1V3Settings() {
        Object value;
        final String key = "tt_log_v3_double_send_enabled";
        // The cache is checked before storage, so a stored value is parsed only once per update.
        if (mCachedSettings.containsKey(key)) {
            Object cached = mCachedSettings.get(key);
            value = (LogV1V3Model) cached;
        } else {
            if (mStorage.contains(key)) {
                String rawValue = mStorage.getString(key);
                ITypeConverter<LogV1V3Model> converter = InstanceCache.obtain(LogV1V3TypeConverter.class, mInstanceCreator);
                value = converter.to(rawValue);
            } else {
                IDefaultValueProvider<LogV1V3Model> provider = InstanceCache.obtain(LogV1V3DefaultModel.class, mInstanceCreator);
                value = provider.create();
            }
            // A null result is not cached, so the next call tries storage or the default again.
            if (value != null) {
                mCachedSettings.put(key, value);
            }
        }
        return (LogV1V3Model) value;
    }

    @Override
    public void updateSettings(SettingsData data) {
        if (data == null) return;

        MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());

        JSONObject json = data.getAppSettings();
        String key = "tt_log_v3_double_send_enabled";
        if (json != null && json.has(key)) {
            mStorage.putString(key, json.optString(key));
            // Removing the cached model after writing makes the next getLogV1V3Settings call read
            // and convert the new string.
            mCachedSettings.remove(key);
        }
        // apply and the token update run even when the key is absent from the payload.
        mStorage.apply();
        // The token is recorded under the same storage key named in the @Settings annotation.
        metaInfo.setStorageKeyUpdateToken("EventConfig_Settings", data.getToken());
    }
}
