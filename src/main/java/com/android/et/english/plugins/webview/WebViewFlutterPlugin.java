/*
 * Serves the webview method channel. registerWith creates the channel, keeps it in a static field
 * and installs a handler bound to the registrar. Each call is chosen by its method name. openUrl
 * launches WebActivity from the registrar's activity. evaluateJavascript and close act on whatever
 * WebView WebActivity holds in its static field when the call arrives.
 */
package com.android.et.english.plugins.webview;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.android.et.english.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Opens WebActivity with a URL, a title and the names of the page's JS channels ("openUrl"), and
 * acts on the open page: "evaluateJavascript" {code} answers the script's result, "close" closes it.
 */
public class WebViewFlutterPlugin implements MethodChannel.MethodCallHandler {
    public static String PLUGIN_KEY = "com.android.et.english.plugins.webview.WebViewFlutterPlugin";
    private static final String WEBVIEW_METHOD_CHANNEL = "com.edu.et.tangyuan/webview_plugin";
    /**
     * The page's JS channels send their messages to the Dart side through this channel.
     */
    public static MethodChannel mMethodChannel;
    private final PluginRegistry.Registrar mRegistrar;

    private WebViewFlutterPlugin(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        // Each registration replaces the static channel, so only the last registered messenger
        // receives page messages.
        mMethodChannel = new MethodChannel(registrar.messenger(), WEBVIEW_METHOD_CHANNEL);
        mMethodChannel.setMethodCallHandler(new WebViewFlutterPlugin(registrar));
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        // Read once per call; null means no page is open, which evaluateJavascript reports as an
        // error and close as false.
        WebView webView = WebActivity.mWebView;
        switch (call.method) {
            case "openUrl":
                Intent intent = new Intent(mRegistrar.activity(), WebActivity.class);
                intent.putExtra(WebActivity.KEY_URL, (String) call.argument("url"));
                intent.putExtra(WebActivity.KEY_TITLE, (String) call.argument("title"));
                // The channel names are optional; without them the intent carries no KEY_METHODS
                // extra.
                List<String> methods = call.argument("methods");
                if (methods != null) {
                    intent.putStringArrayListExtra(WebActivity.KEY_METHODS, new ArrayList<>(methods));
                }
                mRegistrar.activity().startActivity(intent);
                // Answers true as soon as the start is requested; it does not wait for the page to
                // load.
                result.success(true);
                break;
            case "evaluateJavascript":
                if (webView == null) {
                    result.error("no_page", "No web page is open", null);
                    return;
                }
                // The callback gets the result as a JSON-encoded string, e.g. "\"abc\"" for a
                // string or "null" for undefined, and that string is what Dart receives.
                webView.evaluateJavascript((String) call.argument("code"), value -> result.success(value));
                break;
            case "close":
                if (webView != null) {
                    ((Activity) webView.getContext()).finish();
                }
                result.success(webView != null);
                break;
            default:
                // Unknown names answer notImplemented, which Dart sees as a
                // MissingPluginException.
                result.notImplemented();
        }
    }
}
