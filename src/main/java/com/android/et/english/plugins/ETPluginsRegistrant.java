/*
 * Registers the generated Flutter plugins and then the app's own plugins on a v1 PluginRegistry,
 * each plugin under its own registrar key. The generated plugins are registered on every call. The
 * app's plugins are registered only once per registry, using a marker key that
 * alreadyRegisteredWith claims on the first call.
 */
package com.android.et.english.plugins;

import com.android.et.english.plugins.audio.AudioFocusPlugin;
import com.android.et.english.plugins.audio.AudioRecordPlugin;
import com.android.et.english.plugins.audioplayer.AudioplayersPlugin;
import com.android.et.english.plugins.calendar.CalendarPlugin;
import com.android.et.english.plugins.camera.DuetEffectPlugin;
import com.android.et.english.plugins.camera.DuetRecordPlugin;
import com.android.et.english.plugins.camera.RtcPlugin;
import com.android.et.english.plugins.camera.VideoUploadPlugin;
import com.android.et.english.plugins.device.DevicePlugin;
import com.android.et.english.plugins.downloader.DownloaderPlugin;
import com.android.et.english.plugins.image.ImagePickerPlugin;
import com.android.et.english.plugins.log.LogConfigPlugin;
import com.android.et.english.plugins.login.LoginPlugin;
import com.android.et.english.plugins.network.NetworkStatusPlugin;
import com.android.et.english.plugins.pay.CJPayPlugin;
import com.android.et.english.plugins.screen.ScreenBrightnessPlugin;
import com.android.et.english.plugins.secguard.SecGuardPlugin;
import com.android.et.english.plugins.share.DeepLinkPlugin;
import com.android.et.english.plugins.share.SharePlugin;
import com.android.et.english.plugins.urllauncher.URLLauncherPlugin;
import com.android.et.english.plugins.volumn.VolumePlugin;
import com.android.et.english.plugins.webview.WebViewFlutterPlugin;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class ETPluginsRegistrant {

    public static void registerWith(PluginRegistry registry) {
        // This runs before the guard, so it is repeated on every call to registerWith with the
        // same registry.
        GeneratedPluginRegistrant.registerWith(registry);
        // Returning early keeps a second call on the same registry from creating the app's
        // channels again.
        if (alreadyRegisteredWith(registry)) {
            return;
        }
        VolumePlugin.registerWith(registry.registrarFor(VolumePlugin.PLUGIN_KEY));
        AudioRecordPlugin.registerWith
                (registry.registrarFor(AudioRecordPlugin.PLUGIN_KEY));
        ScreenBrightnessPlugin.registerWith(registry.registrarFor(ScreenBrightnessPlugin.PLUGIN_KEY));
        NetworkStatusPlugin.registerWith(registry.registrarFor(NetworkStatusPlugin.PLUGIN_KEY));
        SharePlugin.registerWith(registry.registrarFor(SharePlugin.PLUGIN_KEY));
        LoginPlugin.registerWith(registry.registrarFor(LoginPlugin.PLUGIN_KEY));
        AudioplayersPlugin.registerWith(registry.registrarFor(AudioplayersPlugin.PLUGIN_KEY));
        DeepLinkPlugin.registerWith(registry.registrarFor(DeepLinkPlugin.PLUGIN_KEY));
        CJPayPlugin.registerWith(registry.registrarFor(CJPayPlugin.PLUGIN_KEY));
        DevicePlugin.registerWith(registry.registrarFor(DevicePlugin.PLUGIN_KEY));
        AudioFocusPlugin.registerWith(registry.registrarFor(AudioFocusPlugin.PLUGIN_KEY));
        URLLauncherPlugin.registerWith(registry.registrarFor(URLLauncherPlugin.PLUGIN_KEY));
        DownloaderPlugin.registerWith(registry.registrarFor(DownloaderPlugin.PLUGIN_KEY));
        // These four plugins take a literal class-name string as their registrar key instead of a
        // PLUGIN_KEY constant. The string is only used as the key in the registry.
        ImagePickerPlugin.registerWith(registry.registrarFor("com.android.et.english.plugins.image.ImagePickerPlugin"));
        DuetRecordPlugin.registerWith(registry.registrarFor("com.android.et.english.plugins.camera.DuetRecordPlugin"));
        VideoUploadPlugin.registerWith(registry.registrarFor("com.android.et.english.plugins.camera.VideoUploadPlugin"));
        DuetEffectPlugin.registerWith(registry.registrarFor("com.android.et.english.plugins.camera.DuetEffectPlugin"));
        LogConfigPlugin.registerWith(registry.registrarFor(LogConfigPlugin.PLUGIN_KEY));
        SecGuardPlugin.registerWith(registry.registrarFor(SecGuardPlugin.PLUGIN_KEY));
        WebViewFlutterPlugin.registerWith(registry.registrarFor(WebViewFlutterPlugin.PLUGIN_KEY));
        CalendarPlugin.registerWith(registry.registrarFor(CalendarPlugin.PLUGIN_KEY));
        RtcPlugin.registerWith(registry.registrarFor("com.android.et.english.plugins.camera.RtcPlugin"));
    }

    /**
     * Uses the canonical name of this class as a marker key. On the first call hasPlugin is false,
     * so registrarFor claims the key and the method returns false. Every later call on the same
     * registry finds the key and returns true.
     */
    private static boolean alreadyRegisteredWith(PluginRegistry registry) {
        final String key = ETPluginsRegistrant.class.getCanonicalName();
        if (registry.hasPlugin(key)) {
            return true;
        }
        registry.registrarFor(key);
        return false;
    }
}
