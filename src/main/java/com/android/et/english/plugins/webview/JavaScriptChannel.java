/*
 * Forwards messages from a page's JavaScript to Dart. Each instance is bound to one channel name,
 * and every postMessage call is sent with that name through the given method channel.
 * @JavascriptInterface methods run on a WebView background thread, while MethodChannel calls must
 * run on the platform thread, so the handler moves the call there.
 */
package com.android.et.english.plugins.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import java.util.HashMap;

import io.flutter.plugin.common.MethodChannel;

/**
 * A JS interface of a page in WebActivity: each postMessage reaches the Dart side as
 * "javascriptChannelMessage" {channel, message}, on the platform thread.
 */
public class JavaScriptChannel {
    private final MethodChannel methodChannel;
    private final String javaScriptChannelName;
    private final Handler platformThreadHandler;

    public JavaScriptChannel(MethodChannel methodChannel, String javaScriptChannelName, Handler platformThreadHandler) {
        this.methodChannel = methodChannel;
        this.javaScriptChannelName = javaScriptChannelName;
        this.platformThreadHandler = platformThreadHandler;
    }

    @JavascriptInterface
    public void postMessage(final String message) {
        Runnable postMessageRunnable = new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> arguments = new HashMap<>();
                arguments.put("channel", javaScriptChannelName);
                arguments.put("message", message);
                methodChannel.invokeMethod("javascriptChannelMessage", arguments);
            }
        };
        // The message is sent at once when already on the handler's thread and posted otherwise,
        // so invokeMethod always runs on that thread.
        if (platformThreadHandler.getLooper() == Looper.myLooper()) {
            postMessageRunnable.run();
        } else {
            platformThreadHandler.post(postMessageRunnable);
        }
    }
}
