/*
 * Switches the app's event sender from Flutter over a method channel. "setLogServerAddress" with a
 * non-empty address turns sending on, sets the verify URL and answers true. Without an address it
 * turns sending off, deletes the local event file and answers false. "resetServerAddress" turns
 * sending off and answers true.
 */
package com.android.et.english.plugins.log;

import android.text.TextUtils;

import com.ss.android.common.util.EventsSender;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class LogConfigPlugin implements MethodChannel.MethodCallHandler {
    static final String LOG_METHOD_CHANNEL = "com.edu.et.tangyuan/log_config_plugin";
    public static String PLUGIN_KEY = "com.android.et.english.plugins.log.LogConfigPlugin";

    public static void registerWith(PluginRegistry.Registrar registrar) {
        LogConfigPlugin plugin = new LogConfigPlugin();
        MethodChannel channel = new MethodChannel(registrar.messenger(), LOG_METHOD_CHANNEL);
        channel.setMethodCallHandler(plugin);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        String method = methodCall.method;
        if ("setLogServerAddress".equals(method)) {
            String address = methodCall.argument("serverAddress");
            // TextUtils.isEmpty treats a missing argument (null) and "" alike, so either one takes
            // the disable path, which also deletes the stored event file.
            if (!TextUtils.isEmpty(address)) {
                EventsSender.inst().setSenderEnable(true);
                EventsSender.inst().setEtVerifyUrl(address);
                result.success(true);
            } else {
                EventsSender.inst().setSenderEnable(false);
                EventsSender.inst().deleteLocalEventFile();
                result.success(false);
            }
        } else if ("resetServerAddress".equals(method)) {
            EventsSender.inst().setSenderEnable(false);
            result.success(true);
        }
    }
}
