// Stands in for the app library's SharePrefHelper: typed reads from the app's default
// SharedPreferences.
package com.ss.android.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SharePrefHelper {
    private static volatile SharePrefHelper sInstance;

    private final SharedPreferences mPrefs;

    private SharePrefHelper(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharePrefHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (SharePrefHelper.class) {
                if (sInstance == null) {
                    sInstance = new SharePrefHelper(context);
                }
            }
        }
        return sInstance;
    }

    public int getPref(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getPref(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public float getPref(String key, float defValue) {
        return mPrefs.getFloat(key, defValue);
    }

    public boolean getPref(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public String getPref(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean hasPrefWithKey(String key) {
        return mPrefs.contains(key);
    }
}
