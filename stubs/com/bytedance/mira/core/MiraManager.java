// Stands in for the Mira plugin framework's MiraManager: the plugin framework (its hooks into the
// system and plugin loading) is not rebuilt, so set-up does nothing.
package com.bytedance.mira.core;

import android.app.Application;

import com.bytedance.frameworks.plugin.ActivityThreadInterceptor;
import com.bytedance.frameworks.plugin.MiraErrorReporter;
import com.bytedance.frameworks.plugin.MiraPluginEventListener;
import com.bytedance.mira.MiraParam;

public final class MiraManager {
    private static final MiraManager INSTANCE = new MiraManager();

    private MiraManager() {
    }

    public static MiraManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app, MiraParam param) {
    }

    public void initHook() {
    }

    public void setActivityThreadHInterceptor(ActivityThreadInterceptor interceptor) {
    }

    public void registerPluginEventListener(MiraPluginEventListener listener) {
    }

    public void setMiraErrorReporter(MiraErrorReporter reporter) {
    }
}
