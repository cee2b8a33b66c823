// Stands in for the Flutter engine's io.flutter.plugin.common.PluginRegistry.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.ImageLoaderRegistry;
import io.flutter.view.TextureRegistry;

/**
 * Hands out one Registrar per plugin key.
 */
public interface PluginRegistry {

    /** Throws IllegalStateException when the key is already in use. */
    Registrar registrarFor(String pluginKey);

    boolean hasPlugin(String pluginKey);

    /**
     * What a plugin reaches the host through.
     */
    interface Registrar {
        Activity activity();

        /** The application context. */
        Context context();

        /** The activity, or the application context when there is none. */
        Context activeContext();

        BinaryMessenger messenger();

        TextureRegistry textures();

        PlatformViewRegistry platformViewRegistry();

        ImageLoaderRegistry imageLoaderRegistry();

        /** The key of a Flutter asset in the app's assets. */
        String lookupKeyForAsset(String asset);

        /** The key of an asset of the named Dart package. */
        String lookupKeyForAsset(String asset, String packageName);

        void addActivityResultListener(ActivityResultListener listener);

        void addViewDestroyListener(ViewDestroyListener listener);
    }

    interface ActivityResultListener {
        /** True when the result was handled; later listeners are then not asked. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    interface ViewDestroyListener {
        /** True when the plugin takes over the native view. */
        boolean onViewDestroy(FlutterNativeView view);
    }
}
