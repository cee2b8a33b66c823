/*
 * Implements the IImageDepend hooks through one shared instance: both downloads delegate to
 * ImageDownLoad with CacheSizeManager.mDownloadSize as the last argument, and resource ids pass
 * through unchanged.
 */
package com.ss.android.image;

import android.content.Context;

import com.bytedance.android.util.ImageDownLoad;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;

/**
 * The image dependencies of this package: downloads go through ImageDownLoad, counted in the
 * cache size; resource ids have no night variants.
 */
public class ImageDependManager implements IImageDepend {
    private static final ImageDependManager sInstance = new ImageDependManager();

    public static IImageDepend inst() {
        return sInstance;
    }

    @Override
    public int getId(int id, boolean isNight) {
        // The same id comes back whether isNight is true or false.
        return id;
    }

    @Override
    public boolean downloadImage(Context context, int maxSize, String uri, String urlList, String mDir, String internalDir,
                                 String name, IDownloadPublisher<String> publisher, TaskInfo mTaskInfo) throws Throwable {
        return ImageDownLoad.downloadImage(context, maxSize, uri, urlList, mDir, internalDir, name, publisher, mTaskInfo,
                CacheSizeManager.mDownloadSize);
    }

    @Override
    public boolean downloadImage(Context context, int maxSize, String uri, String urlList, String mDir, String internalDir,
                                 String name, IDownloadPublisher<String> publisher, String action, TaskInfo mTaskInfo) throws Throwable {
        // Differs from the other overload only in passing action through.
        return ImageDownLoad.downloadImage(context, maxSize, uri, urlList, mDir, internalDir, name, publisher, action, mTaskInfo,
                CacheSizeManager.mDownloadSize);
    }

    @Override
    public boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
