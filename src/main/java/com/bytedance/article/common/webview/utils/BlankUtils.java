/*
 * WebView helpers for blank-screen detection and diagnostics. isWebViewBlank snapshots a WebView's
 * drawing cache and hands a private bitmap copy to PixBlankDetector. collectWebViewInfo adds view,
 * URL and host-activity facts to a caller's map. loadUrl routes through an implementation chosen
 * once at class load by API level, so javascript: URLs use evaluateJavascript where it is
 * available.
 */
package com.bytedance.article.common.webview.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.bytedance.article.common.webview.core.PixBlankDetector;
import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;

import java.util.Map;

public class BlankUtils {
    private static final String TAG = "BlankDetectWebViewUtils";

    /**
     * Outcome codes for a blank check: not yet checked, blank, or normal.
     */
    public static final int UNDETECTED = 0;

    public static final int BLANK_SCREEN = 1;

    public static final int NORMAL_SCRREN = 2;

    /**
     * Must run on the main thread and throws otherwise; a null view throws
     * IllegalArgumentException. A missing drawing cache is reported as blank (true). The cache
     * flag is restored only if this method turned it on.
     */
    public static boolean isWebViewBlank(WebView webView) {
        if (webView == null) {
            throw new IllegalArgumentException("webview is null");
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("current thread is not main thread");
        }
        Bitmap bitmap = null;
        try {
            boolean cacheEnabled = webView.isDrawingCacheEnabled();
            if (!cacheEnabled) {
                webView.setDrawingCacheEnabled(true);
            }
            Bitmap temp = webView.getDrawingCache();
            if (temp == null) {
                BlankLogger.e(TAG, "drawingCache is null");
                if (!cacheEnabled) {
                    webView.setDrawingCacheEnabled(false);
                }
                return true;
            }
            // The copy is taken before the cache is switched back off, so detection works on a
            // bitmap this method owns and recycles in the finally block, whether doDetect returns
            // or throws.
            bitmap = Bitmap.createBitmap(temp);
            if (!cacheEnabled) {
                webView.setDrawingCacheEnabled(false);
            }
            PixBlankDetector detector = new PixBlankDetector();
            return detector.doDetect(bitmap);
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * A null WebView returns extra untouched. All values are read before any put, so a failure
     * while reading adds no keys, while a failure during the puts (for example extra being null or
     * read-only) may leave some; either way it is printed and extra is returned.
     */
    public static Map<String, Object> collectWebViewInfo(WebView webView, Map<String, Object> extra) {
        if (webView == null) {
            return extra;
        }
        try {
            int width = webView.getWidth();
            int height = webView.getHeight();
            int contentHeight = webView.getContentHeight();
            String url = webView.getUrl();
            // Null URLs are stored as the text "null" so the key is always present.
            if (url == null) {
                url = "null";
            }
            String originUrl = webView.getOriginalUrl();
            if (originUrl == null) {
                originUrl = "null";
            }
            int progress = webView.getProgress();
            // hasSettings is stored as a string, while the JavaScript flag is stored as a boolean.
            String hasSetting = webView.getSettings() != null ? "true" : "false";
            boolean jsEnable = webView.getSettings() != null && webView.getSettings().getJavaScriptEnabled();
            Activity activity = getActivity(webView);
            String activityName = "null";
            if (activity != null) {
                activityName = activity.getClass().getName();
            }

            extra.put("webView_width", width);
            extra.put("webView_height", height);
            extra.put("webView_content_height", contentHeight);
            extra.put("webView_url", url);
            extra.put("webView_original_url", originUrl);
            extra.put("webView_progress", progress);
            extra.put("webView_hasSettings", hasSetting);
            extra.put("webView_javascript_enable", jsEnable);
            extra.put("activity_name", activityName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return extra;
    }

    public static int getScreenHeight() {
        Resources resources = BlankDetectWebViewModule.inst().getApp().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Reads the application's resources through BlankDetectWebViewModule; gives 0 when the
        // metrics are null.
        return dm == null ? 0 : dm.heightPixels;
    }

    public static int getScreenWidth() {
        Resources resources = BlankDetectWebViewModule.inst().getApp().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm == null ? 0 : dm.widthPixels;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. A null view gives null, and a
     * context that is neither an Activity nor a wrapper logs a warning and gives null.
     */
    public static Activity getActivity(View view) {
        Context context = view != null ? view.getContext() : null;
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            } else {
                BlankLogger.w("ViewUtils", "find non-ContextWrapper in view: " + context);
                return null;
            }
        }
        return null;
    }

    public static void loadUrl(WebView webView, String url) {
        IMPL.loadUrl(webView, url);
    }

    /**
     * Set once in the static block below, so every loadUrl call uses the same implementation.
     */
    static BaseImpl IMPL;

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            IMPL = new KitKatImpl();
        } else {
            IMPL = new BaseImpl();
        }
    }

    @TargetApi(19)
    private static class KitKatImpl extends BaseImpl {

        /**
         * A javascript: URL is evaluated with no result callback; if evaluation throws, evaluated
         * stays false and the URL falls through to loadUrl. A null URL skips evaluation. All
         * throwables are swallowed.
         */
        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView == null) {
                return;
            }
            boolean evaluated = false;
            if (url != null && url.startsWith("javascript:")) {
                try {
                    webView.evaluateJavascript(url, null);
                    evaluated = true;
                } catch (Throwable throwable) {
                    if (throwable instanceof IllegalStateException) {

                    }
                }
            }
            if (!evaluated) {
                try {
                    webView.loadUrl(url);
                } catch (Throwable throwable) {

                }
            }
        }
    }

    private static class BaseImpl {

        /**
         * Plain loadUrl for every URL below API 19; any throwable is swallowed, and a null view is
         * ignored.
         */
        public void loadUrl(WebView webView, String url) {
            if (webView == null) {
                return;
            }
            try {
                webView.loadUrl(url);
            } catch (Throwable throwable) {

            }
        }
    }
}
