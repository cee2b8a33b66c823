/*
 * Binds an image to a view and attaches the timing listener only while the statistics switch is
 * on.
 */
package com.bytedance.article.common.utils;

import com.ss.android.image.AsyncImageView;
import com.ss.android.image.model.ImageInfo;

/**
 * 图片加载的统计工具类。<br/>
 * 主要用于统计图片多图、右图等关键地方的图片加载时间。
 */
public final class ImageTimerUtils {

    /**
     * 用于开关图片加载成功的耗时统计
     */
    private static boolean isStatisticTimer = true;

    /**
     * 加载图片，同时会根据isStatisticTimer的值决定是否要统计图片加载的耗时。
     */
    public static void bindImage(AsyncImageView imageView, ImageInfo imageInfo, ImageTimerControllerListener listener) {
        // The listener receives the ImageInfo before the bind; with the switch off it is not used
        // at all.
        if (isStatisticTimer) {
            listener.setImageInfo(imageInfo);
            ImageUtils.bindImage(imageView, imageInfo, listener);
        } else {
            ImageUtils.bindImage(imageView, imageInfo);
        }

    }


    /**
     * 是否统计图片加载成功的耗时
     */
    public static boolean isStatisticTimer() {
        return isStatisticTimer;
    }

}
