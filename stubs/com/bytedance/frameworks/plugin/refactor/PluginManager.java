// Stands in for the Mira plugin framework's PluginManager: there is no plugin to load (the plugin
// framework is not rebuilt).
package com.bytedance.frameworks.plugin.refactor;

public final class PluginManager {
    private static final PluginManager INSTANCE = new PluginManager();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        return INSTANCE;
    }

    public void preload(String packageName) {
    }
}
