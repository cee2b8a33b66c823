/*
 * Implements ScanSetting on top of a key-value Storage under the single key tt_scan_code_config.
 * getScanSettingModel returns the cached model if there is one. Otherwise it parses the stored
 * JSON with ScanSettingConverter or, when nothing is stored, builds DefaultScanSettingModel, and
 * caches any non-null result. updateSettings writes a new server value to storage and drops the
 * cached model, so the next read parses it again.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ScanSetting$$Impl implements ScanSetting {
    private static final Gson GSON = new Gson();

    private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();

    private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

    /**
     * Passed to InstanceCache.obtain to build the converter and the default provider; any other
     * class yields null.
     */
    private final InstanceCreator mInstanceCreator = new InstanceCreator() {
        @Override
        public <T> T create(Class<T> clz) {
            if (clz == DefaultScanSettingModel.class) {
                return (T) new DefaultScanSettingModel();
            }
            if (clz == ScanSettingConverter.class) {
                return (T) new ScanSettingConverter();
            }
            return null;
        }
    };

    private Storage mStorage;

    public ScanSetting$$Impl(Storage storage) {
        mStorage = storage;
    }

    @Override
    public ScanSettingModel getScanSettingModel() {
        ScanSettingModel settings;
        // The cache is checked first, so stored JSON is parsed at most once per update.
        if (mCachedSettings.containsKey("tt_scan_code_config")) {
            settings = (ScanSettingModel) mCachedSettings.get("tt_scan_code_config");
        } else {
            if (mStorage.contains("tt_scan_code_config")) {
                String content = mStorage.getString("tt_scan_code_config");
                settings = InstanceCache.obtain(ScanSettingConverter.class, mInstanceCreator).to(content);
            } else {
                settings = InstanceCache.obtain(DefaultScanSettingModel.class, mInstanceCreator).create();
            }

            // A null model is not cached, so the next call tries storage again.
            if (settings != null) mCachedSettings.put("tt_scan_code_config", settings);
        }
        return settings;
    }

    @Override
    public void updateSettings(SettingsData settingsData) {
        if (settingsData == null) return;
        MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());
        JSONObject data = settingsData.getAppSettings();
        // Storage and the cache change only when the server data carries this key; apply() and the
        // update token below still run when it is absent.
        if (data != null && data.has("tt_scan_code_config")) {
            mStorage.putString("tt_scan_code_config", data.optString("tt_scan_code_config"));
            mCachedSettings.remove("tt_scan_code_config");
        }
        mStorage.apply();
        metaInfo.setStorageKeyUpdateToken("tt_scan_code_config", settingsData.getToken());
    }
}
