// Stands in for the Mira plugin framework's PluginPackageManager. Plugins (code loaded from APKs)
// are not rebuilt: none is installed, installing does nothing and deleting fails.
package com.bytedance.frameworks.plugin.pm;

import java.util.Collections;
import java.util.List;

public final class PluginPackageManager {
    private PluginPackageManager() {
    }

    public static boolean checkPluginInstalled(String packageName) {
        return false;
    }

    /** -1: not installed. */
    public static int getInstalledPluginVersion(String packageName) {
        return -1;
    }

    public static List<String> getInstalledPackageNames() {
        return Collections.emptyList();
    }

    public static void installPackage(String path, boolean replace, int flags) {
    }

    /** -1: no such plugin. */
    public static int deletePackage(String packageName, int flags) {
        return -1;
    }
}
