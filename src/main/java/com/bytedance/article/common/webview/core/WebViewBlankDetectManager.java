/*
 * Tracks at most one blank-detection job per WebView. startDetect creates a BlankDetectJob with
 * this manager as its finish callback and stores it in a map keyed by the view. putExtraUploadInfo
 * and stopDetect look the job up there and forward to it. Entries leave the map only in
 * onDetectFinish, so a stopped job stays registered, and blocks a new start for the same view,
 * until its finish callback arrives. Every entry point except the callback does nothing when the
 * module config disables detection.
 */
package com.bytedance.article.common.webview.core;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;
import com.bytedance.article.common.webview.utils.BlankLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WebViewBlankDetectManager implements BlankDetectJob.BlankDetectFinishCallback {

    static final Handler mHandler = new Handler(Looper.getMainLooper());

    final static String TAG = "WebViewBlankDetectManager";


    private Map<WebView, BlankDetectJob> mRunningJobMap;


    private volatile static WebViewBlankDetectManager sInstance;

    private WebViewBlankDetectManager() {
        // Weak keys let an entry disappear once its WebView is otherwise unreachable; the
        // synchronized wrapper serializes single map operations across threads.
        mRunningJobMap = Collections.synchronizedMap(new WeakHashMap<WebView, BlankDetectJob>());
    }

    /**
     * Double-checked lazy singleton; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static WebViewBlankDetectManager inst() {
        if (sInstance == null) {
            synchronized (WebViewBlankDetectManager.class) {
                if (sInstance == null) {
                    sInstance = new WebViewBlankDetectManager();
                }
            }
        }

        return sInstance;
    }

    private boolean enableDetect() {
        // BlankDetectWebViewModule.getConfig throws IllegalStateException if the module has not
        // been initialized.
        return BlankDetectWebViewModule.inst().getConfig().isEnable();
    }

    public void putExtraUploadInfo(WebView webView, Map<String, Object> info) {
        if (webView == null || !enableDetect()) {
            return;
        }

        BlankDetectJob detectJob = mRunningJobMap.get(webView);
        if (detectJob != null) {
            detectJob.putExtraUploadInfo(info);
        }
    }

    public void startDetect(WebView webView) {
        if (webView == null || !enableDetect()) {
            return;
        }

        // A second start for a view whose job is still registered is ignored rather than replacing
        // that job.
        if (mRunningJobMap.containsKey(webView)) {
            return;
        }

        BlankDetectJob detectJob = new BlankDetectJob(webView, this);
        mRunningJobMap.put(webView, detectJob);
        detectJob.startDetect();
        if (BlankLogger.log()) {
            BlankLogger.i(TAG, "start detect webView : " + webView);
        }

    }

    public void stopDetect(WebView webView) {
        if (webView == null || !enableDetect()) {
            return;
        }

        BlankDetectJob detectJob = mRunningJobMap.get(webView);
        if (detectJob != null) {
            detectJob.stopDetect();

            if (BlankLogger.log()) {
                BlankLogger.i(TAG, "stop detect webView : " + webView);
            }

        }
    }


    @Override
    public void onDetectFinish(WebView webView, BlankDetectJob job) {
        if (webView != null) {
            // Fast path when the job reports its view; otherwise every key mapped to this exact
            // job instance is removed.
            mRunningJobMap.remove(webView);
        } else {
            Set<WebView> webViewSet = mRunningJobMap.keySet();
            // Keys are gathered first and removed afterwards, because removing while iterating the
            // key set would break the iteration.
            List<WebView> removeTmp = new ArrayList<>();
            for (WebView item : webViewSet) {
                if (mRunningJobMap.get(item) == job) {
                    removeTmp.add(item);
                }
            }

            for (WebView item : removeTmp) {
                mRunningJobMap.remove(item);
            }
        }
    }
}
