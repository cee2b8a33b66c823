/*
 * Lazily opens the private app_setting SharedPreferences from a context read once at class load,
 * and shares that one instance across callers.
 */
package com.bytedance.settings.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;

public class SettingsHelper {
    private static volatile SharedPreferences mAppSettingSp;
    private static Context mContext =  ServiceManager.getService(AppCommonContext.class).getContext();
    public static final String SP_APP_SETTING = "app_setting";

    public static SharedPreferences getAppSettingSp() {
        if (mAppSettingSp == null) {
            synchronized (SettingsHelper.class) {
                // The second null check under the lock, plus the volatile field, keeps the store
                // opened only once; with a null context the field stays null, so null is returned
                // and the check repeats on every later call.
                if (mAppSettingSp == null) {
                    if (mContext != null) {
                        mAppSettingSp = mContext.getSharedPreferences(SP_APP_SETTING, Context.MODE_PRIVATE);
                    }
                }
            }
        }
        return mAppSettingSp;
    }
}
