/*
 * Checks, a fixed delay after an image is bound to a feed view, whether that image is already
 * shown or still loading, and reports the result to the monitor. monitorImageLoad stamps the view
 * with the requested ImageInfo and schedules a MonitorRunnable on this background thread's
 * handler. MonitorControllerListener wraps the caller's listener and stamps the same view's loaded
 * ImageInfo once the final image is set. The view carries the shared state, and the runnable
 * compares the requested, current and loaded ImageInfo objects by identity when it fires.
 */
package com.bytedance.article.common.utils;

import android.graphics.drawable.Animatable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.facebook.drawee.controller.BaseControllerListener;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.model.ImageInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageLoadMonitor extends HandlerThread {
    private static final String MONITOR_NAME = "feed_image_load";
    private static final int STATUS_SHOWN = 0;
    private static final int STATUS_LOADING = 1;
    private static final String THREAD_NAME = "ImageLoadMonitor";

    /**
     * Created on the monitor thread once its looper is ready and read from calling threads, hence
     * volatile; it stays null until then.
     */
    private volatile Handler mHandler;

    private static ImageLoadMonitor sInstance;

    /**
     * Lazily creates the single monitor; creating it also starts its thread.
     */
    public static ImageLoadMonitor instance() {
        if (sInstance == null) {
            synchronized (ImageLoadMonitor.class) {
                if (sInstance == null) {
                    sInstance = new ImageLoadMonitor();
                }
            }
        }
        return sInstance;
    }

    private ImageLoadMonitor() {
        super(THREAD_NAME);
        // The thread starts here, so the handler appears shortly after, not necessarily before the
        // first monitorImageLoad call.
        start();
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // Binds the handler to this thread's looper, so every posted check runs here rather than
        // on the caller's thread.
        mHandler = new Handler(getLooper());
    }

    public void monitorImageLoad(AsyncImageView imageView, ImageInfo imageInfo, int threshold) {
        // Calls made before the handler exists are dropped without tagging the view or scheduling
        // a check.
        if (mHandler != null) {
            imageView.setCurrentImageInfo(imageInfo);
            MonitorRunnable runnable = new MonitorRunnable(imageView, imageInfo, threshold);
            // The threshold serves both as the delay in milliseconds and as part of the reported
            // key.
            mHandler.postDelayed(runnable, threshold);
        }
    }

    private static class MonitorRunnable implements Runnable {
        private AsyncImageView mImageView;
        private ImageInfo mImageInfo;
        private int mThreshold;

        MonitorRunnable(AsyncImageView imageView, ImageInfo imageInfo, int threshold) {
            this.mImageView = imageView;
            this.mImageInfo = imageInfo;
            this.mThreshold = threshold;
        }

        @Override
        public void run() {
            String networkType = NetworkUtils.getNetworkAccessType(
                ServiceManager.getService(AppCommonContext.class).getContext());
            if (TextUtils.isEmpty(networkType)) {
                networkType = "unknown";
            }
            ImageInfo currentImageInfo = mImageView.getCurrentImageInfo();

            // ImageInfo不同则认为图片已经被视图复用，本次统计不准确，直接丢弃
            if (mImageInfo == currentImageInfo) {
                // The loaded info is the requested one only if this bind's onFinalImageSet has
                // already run.
                ImageInfo loadImageInfo = mImageView.getLoadedImageInfo();
                JSONObject json = new JSONObject();
                try {
                    // For an empty network type and a threshold of 500 the entry is unknown_500,
                    // set to 0 if shown and 1 if still loading.
                    json.put(networkType + "_" + mThreshold, mImageInfo == loadImageInfo ? STATUS_SHOWN : STATUS_LOADING);
                } catch (JSONException e) {}
                MonitorUtils.monitorDuration(MONITOR_NAME, json, null);
            }
        }
    }

    /**
     * Each overridden callback forwards to the wrapped listener when one is given. Only
     * onFinalImageSet also records the bound ImageInfo on the view, so a failed load is reported
     * as still loading.
     */
    public static class MonitorControllerListener<INFO> extends BaseControllerListener<INFO> {
        private BaseControllerListener<INFO> mOriginListener;
        private AsyncImageView mImageView;
        private ImageInfo mImageInfo;

        public MonitorControllerListener(BaseControllerListener originListener,
                                         AsyncImageView imageView, ImageInfo imageInfo) {
            this.mOriginListener = originListener;
            this.mImageView = imageView;
            this.mImageInfo = imageInfo;
        }

        @Override
        public void onSubmit(String id, Object callerContext) {
            if (this.mOriginListener != null) {
                this.mOriginListener.onSubmit(id, callerContext);
            }
        }

        @Override
        public void onFinalImageSet(String id, INFO imageInfo, Animatable animatable) {
            if (this.mOriginListener != null) {
                this.mOriginListener.onFinalImageSet(id, imageInfo, animatable);
            }
            // Setting the loaded info after forwarding is what turns a later check into status 0.
            this.mImageView.setLoadedImageInfo(mImageInfo);
        }

        @Override
        public void onIntermediateImageSet(String id, INFO imageInfo) {
            if (this.mOriginListener != null) {
                this.mOriginListener.onIntermediateImageSet(id, imageInfo);
            }
        }

        @Override
        public void onIntermediateImageFailed(String id, Throwable throwable) {
            if (this.mOriginListener != null) {
                this.mOriginListener.onIntermediateImageFailed(id, throwable);
            }
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            if (this.mOriginListener != null) {
                this.mOriginListener.onFailure(id, throwable);
            }
        }

        @Override
        public void onRelease(String id) {
            if (this.mOriginListener != null) {
                this.mOriginListener.onRelease(id);
            }
        }
    }
}
