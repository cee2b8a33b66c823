/*
 * Connects a Flutter method channel named "alog" to the ALog logger. registerWith attaches a new
 * handler to the registrar's messenger, and each call chooses a log level from its method name,
 * then logs the call's tag and message arguments.
 */
package com.bytedance.android.alog;

import com.ss.android.agilelogger.ALog;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class AlogPlugin implements MethodChannel.MethodCallHandler {
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "alog");
        channel.setMethodCallHandler(new AlogPlugin());
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Both arguments are read before the method name is checked, so they are fetched even for
        // calls that end as notImplemented, and a missing argument arrives as null.
        String tag = call.argument("tag");
        String message = call.argument("message");
        if ("alog_debug".equals(call.method)) {
            ALog.d(tag, message);
        } else if ("alog_info".equals(call.method)) {
            ALog.i(tag, message);
        } else if ("alog_warn".equals(call.method)) {
            ALog.w(tag, message);
        } else if ("alog_error".equals(call.method)) {
            ALog.e(tag, message);
        } else if ("alog_fatal".equals(call.method)) {
            ALog.e(tag, message);
        } else if ("alog_verbose".equals(call.method)) {
            ALog.v(tag, message);
        } else {
            // Unknown method names answer notImplemented; the logging branches reply with success below.
            result.notImplemented();
            return;
        }
        // Each recognised level replies with a null success value, so the channel call completes
        // without returning data.
        result.success(null);
    }
}
