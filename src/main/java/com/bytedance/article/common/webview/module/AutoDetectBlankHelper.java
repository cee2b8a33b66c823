/*
 * Turns the view lifecycle callbacks of an AutoDetectBlankWebView into start and stop calls on
 * WebViewBlankDetectManager. Each callback updates one flag and calls visibilityMayChange, which
 * ANDs five flags and acts only when the combined result flips. A start is skipped when the view's
 * blank-detected tag is true, and after a start further starts are suppressed for one second.
 * Extra upload info is accumulated here and resent on every start, so info supplied before a job
 * exists still reaches it.
 */
package com.bytedance.article.common.webview.module;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import com.bytedance.article.common.webview.core.WebViewBlankDetectManager;
import com.info.zhangxiaolong.ws_detect.R;

import java.util.HashMap;
import java.util.Map;

public class AutoDetectBlankHelper {

    private final static String TAG = "AutoDetectBlankWebView";

    /**
     * Last combined visibility; comparing against it makes start and stop fire only on
     * transitions.
     */
    private boolean isVisible = false;

    private boolean isAttachedToWindow = false;

    private boolean isWindowVisible = false;

    private boolean isViewVisible = false;

    private boolean isDestroy = false;

    /**
     * Starts false, so nothing is detected until the hint is set true through setVisibleHint or
     * the view's autoDetect attribute.
     */
    private boolean isVisibleHint = false;

    @NonNull
    private final AutoDetectBlankWebView mWebView;

    private final int PROTECT_INTERVAL = 1000;

    /**
     * A Handler built without a Looper binds to the constructing thread's looper, which must
     * exist.
     */
    private final Handler mHandler = new Handler();

    private boolean enableDetect = true;

    private final Map<String, Object> extraUploadInfo = new HashMap<>();

    public AutoDetectBlankHelper(@NonNull AutoDetectBlankWebView webView) {
        mWebView = webView;

        //init tmp state

        isViewVisible = mWebView.isShown();
        // isAttachedToWindow needs API 19; on older devices the flag stays false until
        // onAttachedToWindow is called.
        if (Build.VERSION.SDK_INT >= 19) {
            isAttachedToWindow = mWebView.isAttachedToWindow();
        }
        isWindowVisible = (mWebView.getWindowVisibility() == View.VISIBLE);

    }


    private void visibilityMayChange() {
        boolean newVisibility = isAttachedToWindow && isWindowVisible && isViewVisible && isVisibleHint && !isDestroy;
        if (newVisibility == isVisible) {
            return;
        }


        isVisible = newVisibility;
        if (isVisible) {
            // A missing tag or Boolean false allows a start; Boolean true or any non-Boolean tag
            // value skips it.
            Object object = mWebView.getTag(R.id.is_webview_blank_detected);
            if (object == null) {
                startDetect();
            } else {
                if (object instanceof Boolean && !((Boolean) object)) {
                    startDetect();
                }
            }
        } else {
            stopDetect();
        }


    }


    private void startDetect() {
        if (enableDetect) {
            WebViewBlankDetectManager.inst().startDetect(mWebView);
            putExtraInner();

            // Throttle example: visible at 0 ms starts a job, hidden at 300 ms stops it, and
            // visible again at 600 ms does nothing because enableDetect is still false; the
            // runnable restores it at 1000 ms. Removing before posting keeps only one pending
            // reset.
            enableDetect = false;
            mHandler.removeCallbacks(mEnableDetect);
            mHandler.postDelayed(mEnableDetect, PROTECT_INTERVAL);
        }

    }


    private void stopDetect() {
        // Runs on every transition to invisible, even when the matching start was skipped; the
        // manager does nothing for a view without a job.
        WebViewBlankDetectManager.inst().stopDetect(mWebView);
    }


    /**
     * 监听{@link android.webkit.WebView#onAttachedToWindow()}
     */
    public void onAttachedToWindow() {
        isAttachedToWindow = true;

        visibilityMayChange();

    }

    /**
     * 监听{@link android.webkit.WebView#onDetachedFromWindow()}
     */
    public void onDetachedFromWindow() {
        isAttachedToWindow = false;

        visibilityMayChange();
    }

    /**
     * 监听{@link android.webkit.WebView#onWindowVisibilityChanged(int)}
     */
    public void onWindowVisibilityChanged(int visibility) {
        isWindowVisible = visibility == View.VISIBLE;

        visibilityMayChange();

    }

    /**
     * 监听{@link android.webkit.WebView#onVisibilityChanged(View, int)}
     */
    public void onVisibilityChanged() {
        isViewVisible = mWebView.isShown();

        visibilityMayChange();
    }


    /**
     * 监听{@link android.webkit.WebView#destroy()}
     */
    public void onDestroy() {
        // The flag is never cleared, so once destroyed the helper can only compute invisible.
        isDestroy = true;

        visibilityMayChange();
    }

    public void setVisibleHint(boolean isVisibleHint) {
        this.isVisibleHint = isVisibleHint;
        visibilityMayChange();
    }


    private void putExtraInner() {
        WebViewBlankDetectManager.inst().putExtraUploadInfo(mWebView, extraUploadInfo);
    }


    private Runnable mEnableDetect = new Runnable() {
        @Override
        public void run() {
            if (!enableDetect) {
                enableDetect = true;
            }
        }
    };


    public void putExtraUploadInfo(Map<String, Object> extraUploadInfo) {
        // Existing keys are overwritten, and the whole accumulated map is forwarded, not just the
        // new entries.
        this.extraUploadInfo.putAll(extraUploadInfo);
        putExtraInner();
    }


}
