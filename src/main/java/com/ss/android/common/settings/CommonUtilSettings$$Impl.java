/*
 * Serves one boolean setting from a Storage and refreshes it from downloaded settings data. The
 * getter answers from storage only. updateSettings copies the value out of the app-settings JSON,
 * commits the storage, and then records the data's token in MetaInfo under the key
 * common_util_settings.
 */
package com.ss.android.common.settings;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.JsonUtil;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class CommonUtilSettings$$Impl implements CommonUtilSettings {
  private static final Gson GSON = new Gson();

  private final ConcurrentHashMap<String, Object> mStickySettings;

  private final ConcurrentHashMap<String, Object> mTransientSettings;

  private final ConcurrentHashMap<String, Object> mCachedSettings;

  private final InstanceCreator mInstanceCreator;

  private Storage mStorage;

  public CommonUtilSettings$$Impl(Storage storage) {
    mStickySettings = new ConcurrentHashMap<>();
    mTransientSettings = new ConcurrentHashMap<>();
    mCachedSettings = new ConcurrentHashMap<>();
    mInstanceCreator = new InstanceCreator() {
      @Override
      public <T> T create(Class<T> clazz) {
        return null;
      }
    };

    mStorage = storage;
  }

  @Override
  public boolean useNewImmersedStatusBar() {
    // Until an update has stored the key, the answer is true.
    return mStorage.contains("tt_use_new_immersed_status_bar")? mStorage.getBoolean("tt_use_new_immersed_status_bar") : true;
  }

  @Override
  public void updateSettings(SettingsData settings) {
    // A null settings object writes nothing and records no token.
    if (settings != null) {
      MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());
 JSONObject appSettings = settings.getAppSettings();
 // The stored value is overwritten only when the JSON has the key; otherwise the earlier stored
 // value, or the default of true, stays in force.
 if (appSettings != null && appSettings.has("tt_use_new_immersed_status_bar")) {
        mStorage.putBoolean("tt_use_new_immersed_status_bar", JsonUtil.optBoolean(appSettings, "tt_use_new_immersed_status_bar"));
      }

      // apply runs even when nothing was written, and the token is recorded only after it.
      mStorage.apply();
      metaInfo.setStorageKeyUpdateToken("common_util_settings", settings.getToken());
    }
  }
}
