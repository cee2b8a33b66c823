package com.ss.android.common.util;

import android.webkit.WebView;

/** Loads a URL into a web view; a javascript: URL is run in the current page. */
public class LoadUrlUtils {
    private static final String JS_SCHEME = "javascript:";

    public static void loadUrl(WebView webView, String url) {
        if (webView == null || url == null) {
            return;
        }
        if (url.startsWith(JS_SCHEME)) {
            webView.evaluateJavascript(url.substring(JS_SCHEME.length()), null);
        } else {
            webView.loadUrl(url);
        }
    }
}
