/*
 * Answers Migration lookups from the SharePrefHelper store bound to the app context, which the
 * constructor fetches once through ServiceManager, so the AppCommonContext service must be
 * registered before an instance is built.
 */
package com.bytedance.settings.util;

import android.content.Context;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.news.common.settings.api.Migration;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.ss.android.db.SharePrefHelper;

public class LocalSettingsMigration implements Migration {

    private SharePrefHelper mPrefHelper;
    Context mContext ;

    public LocalSettingsMigration() {
        mContext =  ServiceManager.getService(AppCommonContext.class).getContext();
        mPrefHelper =  SharePrefHelper.getInstance(mContext);
    }


    @Override
    public int getInt(String key) {
        // Each getter passes its type's zero value (0, 0L, 0.0f, false or the empty string) as the
        // fallback to getPref; contains lets callers tell a stored zero from an absent key.
        return mPrefHelper.getPref(key, 0);
    }

    @Override
    public long getLong(String key) {
        return mPrefHelper.getPref(key, 0L);
    }

    @Override
    public float getFloat(String key) {
        return mPrefHelper.getPref(key, 0.0f);
    }

    @Override
    public boolean getBoolean(String key) {
        return mPrefHelper.getPref(key, false);
    }

    @Override
    public String getString(String key) {
        return mPrefHelper.getPref(key, "");
    }

    @Override
    public boolean contains(String key) {
        return mPrefHelper.hasPrefWithKey(key);
    }
}
