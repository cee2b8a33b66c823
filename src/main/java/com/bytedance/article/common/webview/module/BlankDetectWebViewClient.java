/*
 * Wraps an app-supplied WebViewClient and intercepts navigations whose scheme is blank_detect,
 * passing their Uri to DomResultReceiver.handleUrl and consuming them. Every other URL, and any
 * case where parsing or handling throws, goes on to the superclass implementation.
 */
package com.bytedance.article.common.webview.module;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.article.common.webview.core.DomResultReceiver;
import com.bytedance.article.common.webview.other.WebViewClientDelegate;
import com.bytedance.article.common.webview.utils.BlankLogger;

public class BlankDetectWebViewClient extends WebViewClientDelegate {

    private static final String TAG = "BlankDetectWebViewClient";


    public BlankDetectWebViewClient(WebViewClient delegate) {
        super(delegate);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        if (overrideUrlLoading(view, url)) {
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // WebResourceRequest.getUrl needs API 21; on older levels this overload goes straight to
        // the superclass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri uri = (request != null) ? request.getUrl() : null;
            if (overrideUrlLoading(view, uri != null ? uri.toString() : null)) {
                return true;
            }
        }

        return super.shouldOverrideUrlLoading(view, request);
    }


    @SuppressWarnings("RedundantIfStatement")
    private boolean overrideUrlLoading(WebView view, String url) {
        // Null or empty URLs are never consumed.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            Uri uri = Uri.parse(url);


            // For example blank_detect:x has scheme blank_detect and is consumed, while an https
            // URL returns false; String.equals makes the match case sensitive.
            if ("blank_detect".equals(uri.getScheme())) {

                if (BlankLogger.log()) {
                    BlankLogger.v(TAG, "check url: " + System.currentTimeMillis() + " " + url);
                }

                DomResultReceiver.handleUrl(uri);
                return true;
            }

            return false;

        } catch (Exception e) {
            //Uri解析失败
        }
        // An exception from parsing or from handleUrl lands here and reports the URL as not
        // handled.
        return false;
    }
}
