/*
 * Reads and refreshes the image retry policy kept under one storage key, backed by the Storage
 * given to the constructor. The getter turns the stored JSON string into a model through
 * RetrySettingConverter, or falls back to DefaultRetrySettingModel when storage has no value, and
 * keeps the result for later reads. updateSettings writes a new raw string from the app settings
 * and drops the cached model, so the next read parses the new string. The converter and the
 * default provider come from InstanceCache, built by the local InstanceCreator.
 */
package com.ss.android.image.retry;

import com.bytedance.news.common.settings.api.SettingsData;
import com.bytedance.news.common.settings.api.Storage;
import com.bytedance.news.common.settings.internal.GlobalConfig;
import com.bytedance.news.common.settings.internal.InstanceCache;
import com.bytedance.news.common.settings.internal.InstanceCreator;
import com.bytedance.news.common.settings.internal.MetaInfo;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class RetrySetting$$Impl implements RetrySetting {

  private static final Gson GSON = new Gson();

  private final ConcurrentHashMap<String, Object> mStickySettings = new ConcurrentHashMap<>();

  private final ConcurrentHashMap<String, Object> mTransientSettings = new ConcurrentHashMap<>();

  /**
   * 已解析的设置缓存，优先从这里读取，没有缓存再从存储或默认值读取并加入缓存。
   */
  private final ConcurrentHashMap<String, Object> mCachedSettings = new ConcurrentHashMap<>();

  private Storage mStorage;

  /**
   * Builds only the two helper classes this getter asks InstanceCache for, and returns null for
   * any other class.
   */
  private final InstanceCreator mInstanceCreator = new InstanceCreator() {
    @Override
    public <T> T create(Class<T> tClass) {
      if (tClass == DefaultRetrySettingModel.class) {
        return (T) new DefaultRetrySettingModel();
      } else if (tClass == RetrySettingConverter.class) {
        return (T) new RetrySettingConverter();
      }
      return null;
    }

  };

  public RetrySetting$$Impl(Storage storage) {
    this.mStorage = storage;
  }

  @Override
  public RetrySettingModel getRetrySettingModel() {
    String key = "tt_image_retry_strategy";
    Object obj = null;
    if (mCachedSettings.containsKey(key)) {
      obj = mCachedSettings.get(key);
    } else {
      if (mStorage.contains(key)) {
        String rawValue = mStorage.getString(key);
        obj = InstanceCache.obtain(RetrySettingConverter.class, mInstanceCreator).to(rawValue);
      } else {
        obj = InstanceCache.obtain(DefaultRetrySettingModel.class, mInstanceCreator).create();
      }
      // A null result is not cached, so the next call tries storage or the default again.
      if (obj != null) {
        mCachedSettings.put(key, obj);
      }
    }
    return (RetrySettingModel) obj;
  }

  @Override
  public void updateSettings(SettingsData data) {
    if (data == null) {
      return;
    }

    MetaInfo metaInfo = MetaInfo.getInstance(GlobalConfig.getContext());
    JSONObject appSettings = data.getAppSettings();
    if (appSettings != null) {
      // Storage and cache change only when the payload carries this key. Otherwise the previously
      // stored string and cached model stay in effect.
      if (appSettings.has("tt_image_retry_strategy")) {
        mStorage.putString("tt_image_retry_strategy",
            appSettings.optString("tt_image_retry_strategy"));
        String key = "tt_image_retry_strategy";
        // Dropping the cached model after the write makes the next getRetrySettingModel parse the
        // new string instead of returning the old object.
        mCachedSettings.remove(key);
      }
    }
    // apply runs and the update token is recorded even when the key was absent from this payload.
    mStorage.apply();
    metaInfo.setStorageKeyUpdateToken("tt_image_retry_strategy", data.getToken());
  }

}
