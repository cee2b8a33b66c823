/*
 * Registers five Flutter plugins on a PluginRegistry, each through a registrar named after that
 * plugin's class. A marker registrar named after this class guards the set. The first call on a
 * registry claims the marker and registers the plugins. Later calls on the same registry find the
 * marker and return at once.
 */
package io.flutter.plugins;

import com.android.plugin.monitor.MonitorPlugin;
import com.bytedance.android.alog.AlogPlugin;
import com.bytedance.flutter.plugin.image.ImagePlugin;
import com.bytedance.flutter.plugin.videoplayer.VideoPlayerPlugin;
import com.bytedance.ttim.IMClientPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Registers the Flutter plugins of the app's packages, each under its class name and once per
 * registry.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(PluginRegistry registry) {
        // A second call on the same registry stops here, so each plugin's registerWith runs at
        // most once per registry.
        if (alreadyRegisteredWith(registry)) {
            return;
        }
        AlogPlugin.registerWith(registry.registrarFor("com.bytedance.android.alog.AlogPlugin"));
        MonitorPlugin.registerWith(registry.registrarFor("com.android.plugin.monitor.MonitorPlugin"));
        ImagePlugin.registerWith(registry.registrarFor("com.bytedance.flutter.plugin.image.ImagePlugin"));
        VideoPlayerPlugin.registerWith(registry.registrarFor("com.bytedance.flutter.plugin.videoplayer.VideoPlayerPlugin"));
        IMClientPlugin.registerWith(registry.registrarFor("com.bytedance.ttim.IMClientPlugin"));
    }

    private static boolean alreadyRegisteredWith(PluginRegistry registry) {
        final String key = GeneratedPluginRegistrant.class.getCanonicalName();
        if (registry.hasPlugin(key)) {
            return true;
        }
        // Claiming the key is what makes the next call on this registry see hasPlugin as true;
        // without it, every call would register all five plugins again.
        registry.registrarFor(key);
        return false;
    }
}
