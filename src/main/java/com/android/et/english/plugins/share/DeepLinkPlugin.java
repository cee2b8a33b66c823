/*
 * Turns deep-link URIs into events for Flutter over one event channel. registerWith attaches the
 * stream handler. onListen and onCancel set and clear the shared sink. receiveDeepLink parses a
 * URI into a page name and a map of query parameters, then sends it if a listener is present.
 * Links that arrive while no one is listening are dropped.
 */
package com.android.et.english.plugins.share;

import android.net.Uri;

import com.ss.android.agilelogger.ALog;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class DeepLinkPlugin implements EventChannel.StreamHandler {
    public static String PLUGIN_KEY = "com.android.et.english.plugins.share.DeepLinkPlugin";
    private static final String TAG = "DeepLinkPlugin";
    private static final String DEEP_LINK_EVENT_CHANNEL = "com.et.tangyuan/deep_link";

    /**
     * The sink is static and shared, so only the latest listener receives events, and it is null
     * after cancel.
     */
    private static EventChannel.EventSink sDeepLinkEventSink;

    private DeepLinkPlugin() {}

    public static void registerWith(PluginRegistry.Registrar registrar) {
        DeepLinkPlugin instance = new DeepLinkPlugin();
        EventChannel eventChannel =
            new EventChannel(registrar.messenger(), DEEP_LINK_EVENT_CHANNEL);
        eventChannel.setStreamHandler(instance);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        sDeepLinkEventSink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        sDeepLinkEventSink = null;
    }

    /**
     * @param uri url schema (ettyapp://page?key1=value1&key2=value2)
     *            or app link (http/https, page taken from the last path segment)
     */
    @SuppressWarnings("unchecked")
    public static void receiveDeepLink(Uri uri) {
        if (uri == null) {
            ALog.i(TAG, "uri is null");
            return;
        }
        // A URI without a query sends nothing, even if it names a page.
        if (uri.getQuery() == null) {
            return;
        }
        String[] keyValues = uri.getEncodedQuery().split("&");
        Map<String, Object> args = new HashMap<>();
        Map<String, Object> result = new HashMap<>();
        HashMap<String, Object> params = parseQueryData(keyValues);
        String scheme = uri.getScheme();
        if ("ettyapp".equals(scheme)) {
            args.put("page", uri.getHost());
            ALog.i(TAG, "url schema");
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            args.put("page", uri.getLastPathSegment());
            ALog.i(TAG, "app link");
        }
        args.put("params", params);
        result.put("method", "deepLink");
        result.put("args", args);
        if (sDeepLinkEventSink != null) {
            sDeepLinkEventSink.success(result);
        }
    }

    /**
     * The pairs come from the encoded query, so keys and values are decoded only after splitting
     * on & and =, which keeps encoded separators inside values intact. A repeated key keeps its
     * last value.
     */
    private static HashMap<String, Object> parseQueryData(String[] KeyValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int j = 0; j < KeyValues.length; j++) {
            String[] keys = KeyValues[j].split("=");
            // a parameter without "=" or with an empty value has no second part
            String value = keys.length > 1 ? Uri.decode(keys[1]) : "";
            ALog.i(TAG,"key:" + keys[0] + " value:" + value);
            params.put(Uri.decode(keys[0]), value);
        }
        return params;
    }
}
