/*
 * Lets Flutter toggle whether the current Activity keeps the screen on. It does not change
 * brightness. registerWith binds a handler holding the registrar to one method channel.
 * onMethodCall answers only setScreenKeepOn; every other method is reported as not implemented.
 */
package com.android.et.english.plugins.screen;

import android.util.Log;
import android.view.WindowManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class ScreenBrightnessPlugin implements MethodChannel.MethodCallHandler {
    public static String PLUGIN_KEY = "com.android.et.english.plugins.screen.ScreenBrightnessPlugin";
    private static final String SCREEN_METHOD_CHANNEL = "com.et.tangyuan/screen_brightness_plugin";
    private PluginRegistry.Registrar mRegistrar;

    /**
     * Each call makes a new handler and channel, and the channel keeps this registrar's activity.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        ScreenBrightnessPlugin screenBrightnessPlugin = new ScreenBrightnessPlugin(registrar);
        MethodChannel channel =  new MethodChannel(registrar.messenger(), SCREEN_METHOD_CHANNEL);
        channel.setMethodCallHandler(screenBrightnessPlugin);
    }

    private ScreenBrightnessPlugin(PluginRegistry.Registrar registrar) {
        this.mRegistrar = registrar;
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "setScreenKeepOn":
                // A missing or non-boolean keepOn argument counts as false, so it clears the
                // keep-screen-on flag.
                boolean keepOn = false;
                if (methodCall.argument("keepOn") instanceof Boolean) {
                    keepOn = (boolean) methodCall.argument("keepOn");
                }
                Log.d("screenBrightnessPlugin", "keep screen on:" + keepOn);
                // When there is no registrar the window is left unchanged, but the call still
                // reports success.
                if (mRegistrar != null) {
                    if (keepOn) {
                        mRegistrar.activity().getWindow()
                            .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        mRegistrar.activity().getWindow()
                            .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                // Flutter receives a null success whether or not the flag changed.
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }
}
