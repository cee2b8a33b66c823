/*
 * Acts as a migration source that reads old values from the private app_setting SharedPreferences
 * file. Each getter returns the stored value or a fixed default of 0, false or an empty string.
 * Because of those defaults, callers check contains first, so that a default is not copied as if
 * it were a real value.
 */
package com.bytedance.article.common.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.news.common.settings.api.Migration;
import com.bytedance.services.app.common.context.api.AppCommonContext;

public class ImageSettingMigration implements Migration {

    /**
     * The preferences are resolved when the instance is built, so AppCommonContext must be
     * available from ServiceManager before construction.
     */
    private SharedPreferences mSharedP =  ServiceManager.getService(AppCommonContext.class).getContext().getSharedPreferences("app_setting", Context.MODE_PRIVATE);
    @Override
    public int getInt(String key) {
        return  mSharedP.getInt(key,0);
    }

    @Override
    public long getLong(String key) {
        return mSharedP.getLong(key,0);
    }

    @Override
    public float getFloat(String key) {
        return mSharedP.getFloat(key,0);
    }

    @Override
    public boolean getBoolean(String key) {
        return mSharedP.getBoolean(key,false);
    }

    @Override
    public String getString(String key) {
        return mSharedP.getString(key,"");
    }

    @Override
    public boolean contains(String key) {
        return mSharedP.contains(key);
    }
}
