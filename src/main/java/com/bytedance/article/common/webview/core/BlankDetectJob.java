/*
 * Checks a WebView for a blank page by taking repeated snapshots, and reports the page once it
 * stays blank through the configured number of attempts. startDetect posts a run on
 * WebViewBlankDetectManager's handler after the interval. Each run copies the drawing cache into a
 * bitmap and asks the configured BlankDetector about it. A blank result with attempts left
 * reschedules the next run; a blank result on the last attempt marks the view and uploads info,
 * optionally with the page DOM through DomResultReceiver; a non-blank result marks the view and
 * stops. The WebView is held weakly, and stopping or finishing drops it and calls the finish
 * callback on the UI thread.
 */
package com.bytedance.article.common.webview.core;

import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;
import com.bytedance.article.common.webview.utils.BlankLogger;
import com.bytedance.article.common.webview.utils.BlankUtils;
import com.info.zhangxiaolong.ws_detect.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主要关注一下 run 方法,和如何关闭这个job
 */
public class BlankDetectJob implements Runnable {
    private static final String TAG = "BlankDetectJob";
    /**
     * Static and shared by all jobs, so each DOM request gets a token that no other job uses.
     */
    private static final AtomicInteger tokenGenerator = new AtomicInteger(0);

    /**
     * Synchronized because putExtraUploadInfo can be called from any thread. Copying out of it
     * still takes the map's lock, in report and getDomAndReport.
     */
    private final Map<String, Object> extraUploadInfo = Collections.synchronizedMap(new HashMap<String, Object>());
    /**
     * Set by stopDetect; checkState reads it at the start of every run.
     */
    private final AtomicBoolean mStop = new AtomicBoolean(false);
    /**
     * Counts attempts that threw; it is uploaded as detect_fail_count.
     */
    private int failCount = 0;
    @NonNull
    private final AtomicInteger detectTimes = new AtomicInteger(0);
    /**
     * A single stable Runnable lets scheduleNext cancel any pending run before posting, so at most
     * one run is queued.
     */
    private Runnable mNextDetect = new Runnable() {
        @Override
        public void run() {
            BlankDetectJob.this.run();
        }
    };
    @NonNull
    private WeakReference<WebView> ref;
    @NonNull
    private final BlankDetector detector;
    @NonNull
    private final BlankDetectFinishCallback mFinishCallback;


    /**
     * The detector type is fixed from config at construction; an unknown type makes
     * getDetectorByType throw IllegalArgumentException.
     */
    public BlankDetectJob(@NonNull WebView webView, @NonNull BlankDetectFinishCallback callback) {
        ref = new WeakReference<>(webView);
        detector = BlankDetector.getDetectorByType(
                BlankDetectWebViewModule.inst().getConfig().safeGetDetectType()
        );
        mFinishCallback = callback;
    }

    private static int getNextToken() {
        return tokenGenerator.incrementAndGet();
    }

    /**
     * A null map is ignored. Keys already present are overwritten, and these values later
     * overwrite matching keys in the upload.
     */
    public void putExtraUploadInfo(Map<String, Object> extraUploadInfo) {
        if (extraUploadInfo != null) {
            this.extraUploadInfo.putAll(extraUploadInfo);
        }
    }

    /**
     * The first check runs after one full interval, not immediately.
     */
    public void startDetect() {
        scheduleNext();
    }

    public void stopDetect() {

        // always run the task in UI thread
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mStop.set(true);
                clear();
            }
        });
    }

    /**
     * Reads the WebView before dropping the reference, so the callback still gets it unless it has
     * already been collected.
     */
    private void clear() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = ref.get();
                ref = new WeakReference<>(null);
                mFinishCallback.onDetectFinish(webView, BlankDetectJob.this);
            }
        });
    }

    /**
     * Runs inline on the main looper. Otherwise it posts to the manager's handler and returns at
     * once, so the work has not happened yet when this returns.
     */
    private void runOnUIThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            WebViewBlankDetectManager.mHandler.post(runnable);
        }
    }

    private boolean enableGetDom() {
        return BlankDetectWebViewModule.inst().getConfig().enableGetDom();
    }

    private int getDetectInterval() {
        return BlankDetectWebViewModule.inst().getConfig().getDetectInterval();
    }

    private int getMaxDetectCount() {
        return BlankDetectWebViewModule.inst().getConfig().getDetectCount();
    }

    /**
     * Returns null when stopped. It also returns null when the WebView has been collected, and
     * then calls stopDetect so the finish callback still fires.
     */
    private WebView checkState() {
        if (mStop.get()) {
            return null;
        }
        WebView webView = ref.get();
        if (webView == null) {
            if (BlankLogger.log()) {
                BlankLogger.i(TAG, "webView is recycled , stop detect right now");
            }
            stopDetect();
            return null;
        }
        return webView;
    }

    /**
     * Example with a maximum of 3: runs 1 and 2 reschedule on a blank result, and run 3 reports.
     */
    private boolean isLastDetect() {
        return detectTimes.get() == getMaxDetectCount();
    }

    private void scheduleNext() {
        WebViewBlankDetectManager.mHandler.removeCallbacks(mNextDetect);
        WebViewBlankDetectManager.mHandler.postDelayed(mNextDetect, getDetectInterval());
    }

    @Override
    public void run() {

        WebView webView = checkState();
        if (webView == null) {
            return;
        }

        // The count rises before capture, so an attempt that throws still uses up one of the
        // allowed runs.
        detectTimes.incrementAndGet();

        long startTime = System.currentTimeMillis();

        Bitmap bitmap = null;
        boolean oldDrawingCacheEnable = true;

        try {

            if (BlankLogger.log()) {
                BlankLogger.i(TAG, "第 " + detectTimes.get() + " 次检测");
            }

            // The drawing cache is turned on only for the capture and switched back afterwards, in
            // the catch block as well, so the view's own setting is kept.
            oldDrawingCacheEnable = webView.isDrawingCacheEnabled();
            if (!oldDrawingCacheEnable) {
                webView.setDrawingCacheEnabled(true);
            }

            // The cache is copied into its own bitmap, which the finally block can recycle without
            // touching the view's cache.
            bitmap = Bitmap.createBitmap(webView.getDrawingCache());

            if (!oldDrawingCacheEnable) {
                webView.setDrawingCacheEnabled(false);
            }

            boolean isWhiteScreen = detector.doDetect(bitmap);

            long duration = System.currentTimeMillis() - startTime;

            if (BlankLogger.log()) {
                BlankLogger.i(
                        "WebViewBlankDetectManager",
                        "白屏检测消耗 " + duration + " ms , 检测结果 : 白屏 ? : " + isWhiteScreen
                );
            }

            // A non-blank result ends detection at once; a blank one is accepted only on the last
            // attempt.
            if (isWhiteScreen) {

                if (!isLastDetect()) {
                    scheduleNext();
                } else {

                    // The view is tagged before the report is sent, whether or not DOM fetching is
                    // enabled.
                    markDetected();

                    Map<String, Object> info = new HashMap<>();
                    info.put("detect_type", detector.getDetectType());
                    info.put("detect_duration", duration);
                    info.put("detect_fail_count", failCount);

                    if (enableGetDom()) {
                        getDomAndReport(info);
                    } else {
                        report(info);
                    }
                }

            } else {
                markDetected();
                stopDetect();
            }

        } catch (Throwable e) {
            // A throw is retried until the last attempt, which then ends detection through
            // stopDetect.
            failCount++;
            e.printStackTrace();
            if (!oldDrawingCacheEnable) {
                webView.setDrawingCacheEnabled(false);
            }
            if (!isLastDetect()) {
                scheduleNext();
            } else {
                stopDetect();
            }
        } finally {
            // Runs on every path, including a throw after the bitmap was created; releaseBitmap
            // ignores null.
            releaseBitmap(bitmap);
        }
    }

    public static void releaseBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * On the UI thread it adds WebView info, then the extra upload info (which wins on key
     * clashes), and ends the job through clear before the upload. A copy of the map is what gets
     * uploaded.
     */
    private void report(final Map<String, Object> extra) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = ref.get();
                if (webView != null) {
                    BlankUtils.collectWebViewInfo(webView, extra);
                }
                synchronized (extraUploadInfo) {
                    extra.putAll(extraUploadInfo);
                }
                clear();
                long currentTimeStamp = System.currentTimeMillis();
                extra.put("current_time_stamp", currentTimeStamp);
                HashMap<String, Object> info = new HashMap<>(extra);
                BlankLogger.e(TAG, "white screen final upload info : " + info);
                BlankDetectWebViewModule.inst().reportBlankInfo(info);
            }
        });
    }

    private void getDomAndReport(final Map<String, Object> extra) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = ref.get();
                if (webView != null) {
                    BlankUtils.collectWebViewInfo(webView, extra);
                }
                synchronized (extraUploadInfo) {
                    extra.putAll(extraUploadInfo);
                }
            }
        });

        // 只能在主线程loadUrl
        final int token = getNextToken();
        // The receiver is registered with this job's token before the script is injected, so a
        // fast result can still be matched.
        final DomResultReceiver receiver = new DomResultReceiver(token, extra);
        DomResultReceiver.register(receiver);

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = ref.get();
                if (webView != null) {
                    // With JavaScript off no request is made; the report still goes out after the
                    // timeout, without webView_dom.
                    boolean javaScriptEnable = webView.getSettings() != null && webView.getSettings().getJavaScriptEnabled();
                    if (javaScriptEnable) {
                        BlankUtils.loadUrl(webView,
                                String.format(
                                        "javascript:(function(){\n" +
                                                "var tmpInnerHtml  = encodeURIComponent(" +
                                                "document.documentElement.innerHTML);\n" +
                                                "var tmpNewLocation = '%s://getHtmlDom" + "?token=%s&result=' + tmpInnerHtml;\n" +
                                                "window.location.href = tmpNewLocation;" +
                                                "})();",
                                        "blank_detect",
                                        token
                                )
                        );
                    }
                }

                // The job ends here, after the injection, even though the upload only happens in
                // the delayed task.
                clear();
            }
        });

        // 等待5秒，获取不到HTML Dom， 退到不获取
        WebViewBlankDetectManager.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The upload always happens here, after 5000 ms, whether or not the DOM arrived. A
                // late result can't reach the map, because the receiver is unregistered first.
                DomResultReceiver.unregister(receiver);
                long currentTimeStamp = System.currentTimeMillis();
                extra.put("current_time_stamp", currentTimeStamp);
                HashMap<String, Object> info = new HashMap<>(extra);
                BlankLogger.e(TAG, "white screen final upload info : " + info);
                BlankDetectWebViewModule.inst().reportBlankInfo(info);
            }
        }, 5000);
    }


    /**
     * Sets is_webview_blank_detected to true on the UI thread, unless the WebView has already been
     * collected.
     */
    private void markDetected() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = ref.get();
                if (webView != null) {
                    webView.setTag(R.id.is_webview_blank_detected, true);
                }
            }
        });
    }

    /**
     * Called on the UI thread when a job ends. The WebView is null if it was already collected.
     */
    interface BlankDetectFinishCallback {
        void onDetectFinish(WebView webView, BlankDetectJob job);
    }
}
