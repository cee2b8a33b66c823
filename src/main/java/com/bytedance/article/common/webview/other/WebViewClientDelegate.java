/*
 * Wraps another WebViewClient and forwards each callback it overrides to that client with the same
 * arguments, returning its result unchanged. The wrapped client is fixed at construction and is
 * never null, so it decides all navigation, loading, error and security outcomes. A subclass can
 * override single callbacks to add work and call super to keep the forwarding.
 */
package com.bytedance.article.common.webview.other;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

/**
 * Delegate to the wrapped WebViewClient.
 */
public class WebViewClientDelegate extends WebViewClient {

    /**
     * Final and checked in the constructor, so every forwarding call can use it without a null
     * test.
     */
    private final WebViewClient innerWebViewClient;

    public WebViewClientDelegate(@NonNull WebViewClient innerWebViewClient) {
        // @NonNull is only a lint hint, so this runtime check is what rejects a null client.
        if (innerWebViewClient == null) {
            throw new IllegalArgumentException("innerWebViewClient is null");
        }
        this.innerWebViewClient = innerWebViewClient;
    }

    public WebViewClient getInnerWebViewClient() {
        // Returns the same instance that was passed to the constructor.
        return innerWebViewClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels the load in this WebView; returning false lets it go ahead.
        return this.innerWebViewClient.shouldOverrideUrlLoading(view, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return this.innerWebViewClient.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        this.innerWebViewClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        this.innerWebViewClient.onPageFinished(view, url);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        this.innerWebViewClient.onLoadResource(view, url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        this.innerWebViewClient.onPageCommitVisible(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // A null result lets the WebView load the resource itself. The WebView calls this off the
        // UI thread, so the inner client must cope with that.
        return this.innerWebViewClient.shouldInterceptRequest(view, url);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return this.innerWebViewClient.shouldInterceptRequest(view, request);
    }

    @Override
    public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        this.innerWebViewClient.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.innerWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        this.innerWebViewClient.onReceivedError(view, request, error);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        this.innerWebViewClient.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        this.innerWebViewClient.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        this.innerWebViewClient.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The inner client must call proceed or cancel on the handler; the base WebViewClient
        // cancels.
        this.innerWebViewClient.onReceivedSslError(view, handler, error);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        this.innerWebViewClient.onReceivedClientCertRequest(view, request);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        this.innerWebViewClient.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true tells the WebView that the host handles the key, so the WebView will not
        // process it. onUnhandledKeyEvent below also goes to the inner client.
        return this.innerWebViewClient.shouldOverrideKeyEvent(view, event);
    }

    @Override
    public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
        this.innerWebViewClient.onUnhandledKeyEvent(view, event);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        this.innerWebViewClient.onScaleChanged(view, oldScale, newScale);
    }

    @Override
    public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
        this.innerWebViewClient.onReceivedLoginRequest(view, realm, account, args);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // If this returns false after the renderer is gone, the system kills the app process.
        // Returning true means the inner client has dealt with the lost WebView.
        return this.innerWebViewClient.onRenderProcessGone(view, detail);
    }
}
