// Stands in for the settings framework's MetaInfo: the update token last received for each
// settings store, kept in its own preferences.
package com.bytedance.news.common.settings.internal;

import android.content.Context;
import android.content.SharedPreferences;

public final class MetaInfo {
    private static volatile MetaInfo sInstance;

    private final SharedPreferences mPrefs;

    private MetaInfo(Context context) {
        mPrefs = context.getSharedPreferences("settings_meta_info", Context.MODE_PRIVATE);
    }

    public static MetaInfo getInstance(Context context) {
        if (sInstance == null) {
            synchronized (MetaInfo.class) {
                if (sInstance == null) {
                    sInstance = new MetaInfo(context);
                }
            }
        }
        return sInstance;
    }

    public void setStorageKeyUpdateToken(String storageKey, String token) {
        mPrefs.edit().putString("update_token_" + storageKey, token).apply();
    }
}
