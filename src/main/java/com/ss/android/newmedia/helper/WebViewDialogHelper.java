/*
 * Keeps a set of page URLs, stripped of their hash-bang part, for which leaving the page should
 * show a stay dialog. On a close event it asks the page's JavaScript to show that dialog. onClose
 * looks up the WebView's current URL in the set, consuming the registration, and calls
 * window.TouTiao.stayDialog with the close code.
 */
package com.ss.android.newmedia.helper;

import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.tt.middle_business_utils.URLUtil;
import com.ss.android.common.util.LoadUrlUtils;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewDialogHelper {

    /**
     * Held weakly so this helper does not keep the WebView alive; onClose does nothing once the
     * reference is cleared.
     */
    protected WeakReference<WebView> mWvRef;

    protected Set<String> mUrlSet;

    public static final int CLICK_WEBVIEW_BACK = 1;
    public static final int CLICK_WEBVIEW_CLOSE = 2;
    public static final int CLICK_PHONE_BACK_KEY = 3;

    public WebViewDialogHelper(WebView webview) {
        mWvRef = new WeakReference<WebView>(webview);
        mUrlSet = new HashSet<String>();
    }

    public void registerShowDialogThisPage(String url) {
        if (mUrlSet != null && !StringUtils.isEmpty(url)) {
            mUrlSet.add(URLUtil.removeUrlHashBang(url));
        }
    }

    public void unregisterShowDialogThisPage(String url) {
        if (mUrlSet != null) {
            url = URLUtil.removeUrlHashBang(url);
            mUrlSet.remove(url);
        }
    }

    /**
     * Removes the URL while testing it, so each registration triggers at most one dialog; the URL
     * must already be stripped, as onClose does.
     */
    public boolean isShowDialog(String url) {
        if (mUrlSet != null) {
            return mUrlSet.remove(url);
        }
        return false;
    }

    public boolean onClose(int code) {
        WebView webView = null;
        if (mWvRef != null) {
            webView = mWvRef.get();
        }
        String url = URLUtil.removeUrlHashBang(webView != null? webView.getUrl(): null);
        if (isShowDialog(url) && webView != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.putOpt("code", code);
                return sendJsMessage(webView, obj);
            } catch (JSONException e) {
            }
        }
        return false;
    }

    private boolean sendJsMessage(@NonNull WebView webView, @NonNull JSONObject msg) {
        LoadUrlUtils.loadUrl(webView, "javascript:window.TouTiao.stayDialog(" + msg.toString() + ")");
        return true;
    }
}
