// Stands in for the Flutter engine's io.flutter.app.FlutterActivity.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;
import io.flutter.view.ImageLoaderRegistry;
import io.flutter.view.TextureRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An activity that shows a FlutterView and is the registry of the plugins that talk to it.
 */
public class FlutterActivity extends Activity implements PluginRegistry {
    private final Set<String> pluginKeys = new HashSet<>();
    private final List<ActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<>();
    private final List<ViewDestroyListener> viewDestroyListeners = new CopyOnWriteArrayList<>();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final ImageLoaderRegistry imageLoaderRegistry = new ImageLoaderRegistry();
    private FlutterView flutterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the view is created and shown; no Dart bundle is run, unlike Flutter's
        // FlutterActivity, which starts the app's Dart entrypoint in its view.
        flutterView = new FlutterView(this);
        setContentView(flutterView);
    }

    public FlutterView getFlutterView() {
        return flutterView;
    }

    @Override
    public synchronized Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new FlutterRegistrar();
    }

    @Override
    public synchronized boolean hasPlugin(String pluginKey) {
        return pluginKeys.contains(pluginKey);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ActivityResultListener listener : activityResultListeners) {
            if (listener.onActivityResult(requestCode, resultCode, data)) {
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners get a new FlutterNativeView, not the one behind flutterView, and their answers
        // are ignored. Flutter passes the view's own native view and, when a listener returns
        // true, detaches the view instead of destroying it.
        FlutterNativeView nativeView = new FlutterNativeView();
        for (ViewDestroyListener listener : viewDestroyListeners) {
            listener.onViewDestroy(nativeView);
        }
        super.onDestroy();
    }

    private final class FlutterRegistrar implements Registrar {
        @Override
        public Activity activity() {
            return FlutterActivity.this;
        }

        @Override
        public Context context() {
            return getApplicationContext();
        }

        @Override
        public Context activeContext() {
            return FlutterActivity.this;
        }

        @Override
        public BinaryMessenger messenger() {
            return flutterView;
        }

        @Override
        public TextureRegistry textures() {
            return flutterView;
        }

        @Override
        public PlatformViewRegistry platformViewRegistry() {
            return platformViewRegistry;
        }

        @Override
        public ImageLoaderRegistry imageLoaderRegistry() {
            return imageLoaderRegistry;
        }

        @Override
        public String lookupKeyForAsset(String asset) {
            return "flutter_assets/" + asset;
        }

        @Override
        public String lookupKeyForAsset(String asset, String packageName) {
            return lookupKeyForAsset("packages/" + packageName + "/" + asset);
        }

        @Override
        public void addActivityResultListener(ActivityResultListener listener) {
            activityResultListeners.add(listener);
        }

        @Override
        public void addViewDestroyListener(ViewDestroyListener listener) {
            viewDestroyListeners.add(listener);
        }
    }
}
