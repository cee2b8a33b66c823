/*
 * Picks once, by SDK level in the static initializer, how URLs are loaded into a WebView, and
 * exposes that choice through loadUrl. From API 19 on, javascript: URLs go through
 * evaluateJavascript and fall back to a normal load if that throws. Other URLs, and every URL on
 * older versions, use loadUrl. Every failure is swallowed, and a null WebView does nothing.
 */
package com.bytedance.sso.lark;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

class LoadUrlUtil {
    static BaseImpl IMPL;

    /** Loads urls into a WebView, ignoring any failure. */
    private static class BaseImpl {
        public void loadUrl(WebView webView, String url) {
            if (webView == null) return;
            try {
                webView.loadUrl(url);
            } catch (Throwable e) {
                //ignore
            }
        }
    }

    /** {@link BaseImpl} API 19 implementation, runs javascript: urls through evaluateJavascript. */
    @TargetApi(19)
    private static class KitKatImpl extends BaseImpl {
        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView == null) return;
            boolean success = false;
            if (url != null && url.startsWith("javascript:")) {
                try {
                    webView.evaluateJavascript(url, null);
                    success = true;
                } catch (Throwable e) {
                    // falls back to loadUrl below
                }
            }
            // Reached for a non-javascript URL, a null url, or when evaluateJavascript threw.
            if (!success) {
                try {
                    webView.loadUrl(url);
                } catch (Throwable e) {
                    //ignore
                }
            }
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            IMPL = new KitKatImpl();
        } else {
            IMPL = new BaseImpl();
        }
    }

    public static void loadUrl(WebView webView, String url){
        IMPL.loadUrl(webView, url);
    }
}
