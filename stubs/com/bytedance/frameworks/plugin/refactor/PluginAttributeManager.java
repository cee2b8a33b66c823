// Stands in for the Mira plugin framework's PluginAttributeManager: no plugin is configured (the
// plugin framework is not rebuilt).
package com.bytedance.frameworks.plugin.refactor;

import com.bytedance.frameworks.plugin.dependency.PluginAttribute;

import java.util.Collections;
import java.util.List;

public final class PluginAttributeManager {
    private static final PluginAttributeManager INSTANCE = new PluginAttributeManager();

    private PluginAttributeManager() {
    }

    public static PluginAttributeManager getInstance() {
        return INSTANCE;
    }

    public List<PluginAttribute> list() {
        return Collections.emptyList();
    }
}
