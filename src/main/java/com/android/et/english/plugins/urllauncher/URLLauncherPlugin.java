package com.android.et.english.plugins.urllauncher;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.agilelogger.ALog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class URLLauncherPlugin implements MethodChannel.MethodCallHandler {
    private static final String TAG = "URLLauncherPlugin";
    private static final String URL_LAUNCHER_METHOD_CHANNEL = "com.edu.et.tangyuan/url_launcher_plugin";
    public static String PLUGIN_KEY = "com.android.et.english.plugins.urllauncher.URLLauncherPlugin";
    /**
     * Static, so each new registration replaces the registrar every instance uses; registerWith
     * must run before any call arrives.
     */
    private static PluginRegistry.Registrar mRegistrar;

    private URLLauncherPlugin(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        URLLauncherPlugin plugin = new URLLauncherPlugin(registrar);
        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), URL_LAUNCHER_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "openAppMarket":
                Uri uri = Uri.parse("market://details?id=" + mRegistrar.context().getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is needed because startActivity is called on the registrar's context,
                // which need not be an Activity.
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mRegistrar.context().startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                    ALog.e(TAG, "openAppMarket fail:" + e.getMessage());
                    result.success(false);
                    e.printStackTrace();
                    // Returning here keeps success(true) below from replying a second time to the
                    // same call.
                    return;
                }
                ALog.i(TAG, "openAppMarket success");
                result.success(true);
                break;
            default:
                result.notImplemented();
        }
    }


}
