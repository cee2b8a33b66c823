package com.bytedance.news.common.settings;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.bytedance.article.baseapp.settings.BaseAppSettings;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The generated settings classes over SharedPreferences, set up as SharePlugin.init does. Each test
 * uses its own settings class, since obtain() keeps one instance per class for the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingsManager.init(() -> new SettingsConfig.Builder().context(app).build());
        // The migrations only ask the registered context service for its context.
        ServiceManager.registerService(AppCommonContext.class, (AppCommonContext) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {AppCommonContext.class},
                (proxy, method, args) -> "getContext".equals(method.getName()) ? app : null));
    }

    @Test
    public void missingKeyComesFromTheOldStoreElseFromTheDefault() {
        BaseAppSettings settings = SettingsManager.obtain(BaseAppSettings.class);
        assertEquals(-1, settings.getUseOkHttp());

        app.getSharedPreferences("app_setting", Context.MODE_PRIVATE).edit().putInt("use_ok_http", 1).commit();

        assertEquals(1, settings.getUseOkHttp());
        assertEquals(1, app.getSharedPreferences("module_baseapp_app_settings", Context.MODE_PRIVATE)
                .getInt("use_ok_http", 0));
    }
}
