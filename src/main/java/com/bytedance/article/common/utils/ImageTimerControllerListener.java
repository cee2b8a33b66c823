/*
 * Times a Fresco image request from submission to final image and reports the duration in
 * milliseconds under a key built from the image kind and the network type. onSubmit stores the
 * start time and samples the network type through the weakly held context. onFinalImageSet
 * computes the duration and passes it to collect, which picks the key.
 */
package com.bytedance.article.common.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;

import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.framwork.core.monitor.MonitorUtils;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.ss.android.image.model.ImageInfo;

import java.lang.ref.WeakReference;

/**
 * 用于统计图片加载成功的耗时，单位为毫秒
 */
public class ImageTimerControllerListener extends BaseControllerListener<CloseableStaticBitmap> {

    private static final String KEY = "image_load_time";

    /**
     * 多图
     */
    public static final int TYPE_MULTI_IMAGE = 1;

    /**
     * 大图
     */
    public static final int TYPE_BIG_IMAGE = 2;

    /**
     * 右侧的小图
     */
    public static final int TYPE_RIGHT_IMAGE = 3;

    /**
     * Durations of 10 ms or less are not reported.
     */
    private static final long MIN_DURATION_TIME = 10;

    private long mStartTime;

    private int mImageType = TYPE_MULTI_IMAGE;

    private NetworkUtils.NetworkType mNetworkType = null;

    private ImageInfo mImageInfo;

    /**
     * If the context is gone at submit time, the network type stays null and collect reports
     * nothing.
     */
    private WeakReference<Context> mWeakContext;

    public ImageTimerControllerListener(Context context, int imageType) {
        mWeakContext = new WeakReference<Context>(context);
        this.mImageType = imageType;
    }

    public ImageTimerControllerListener setImageInfo(ImageInfo imageInfo) {
        this.mImageInfo = imageInfo;
        return this;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        super.onSubmit(id, callerContext);
        mStartTime = System.currentTimeMillis();
        if (mWeakContext.get() != null) {
            mNetworkType = NetworkUtils.getNetworkTypeFast(mWeakContext.get());
        }
    }

    @Override
    public void onFinalImageSet(String id, final CloseableStaticBitmap closeableStaticBitmap, Animatable animatable) {
        super.onFinalImageSet(id, closeableStaticBitmap, animatable);
        long endTime = System.currentTimeMillis();
        final long duration = endTime - mStartTime;
        // Example: submitted at 1000 and finished at 1008 gives 8, which is dropped; 1000 to 1250
        // gives 250, which is collected.
        if (duration > MIN_DURATION_TIME) {
            collect(duration);
        }
    }

    private void collect(long duration) {
        // 网络类型未取到时不统计
        if (mNetworkType == null) {
            return;
        }

        String key = null;
        String netType = mNetworkType.name().toLowerCase();
        // For TYPE_BIG_IMAGE and a network type constant named ABC the key is image_load_big_abc;
        // an image type outside 1..3 leaves the key null, so nothing is sent.
        switch (mImageType) {
            case TYPE_MULTI_IMAGE:
                key = "image_load_multi_" + netType;
                break;
            case TYPE_BIG_IMAGE:
                key = "image_load_big_" + netType;
                break;
            case TYPE_RIGHT_IMAGE:
                key = "image_load_right_" + netType;
                break;
        }
        if (key != null) {
            MonitorUtils.monitorOnTimer(key, KEY, duration);
        }
    }
}
