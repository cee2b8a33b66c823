// Stands in for the settings framework's GlobalConfig: the context from the config given to
// SettingsManager.init, or the running application when there is none.
package com.bytedance.news.common.settings.internal;

import android.content.Context;

import com.bytedance.news.common.settings.LazyConfig;
import com.bytedance.news.common.settings.SettingsConfig;

public final class GlobalConfig {
    private static LazyConfig sLazyConfig;
    private static SettingsConfig sConfig;

    private GlobalConfig() {
    }

    public static synchronized void setLazyConfig(LazyConfig lazyConfig) {
        sLazyConfig = lazyConfig;
        sConfig = null;
    }

    public static Context getContext() {
        Context context = null;
        synchronized (GlobalConfig.class) {
            if (sConfig == null && sLazyConfig != null) {
                sConfig = sLazyConfig.create();
            }
            if (sConfig != null) {
                context = sConfig.getContext();
            }
        }
        return context != null ? context : currentApplication();
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
