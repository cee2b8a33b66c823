/*
 * Downloads a video file with the same retry pattern as image downloads. Each list entry is a
 * Base64-encoded URL that is decoded before use. Up to three non-empty URLs are tried. No headers
 * or analytics samples are sent. On success, the saved file's length is added to the caller's
 * shared AtomicLong.
 */
package com.bytedance.android.util;

import android.content.Context;
import android.util.Base64;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.bytedance.ttnet.utils.RetrofitUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class VideoDownload {
    private static final String TAG = "com.bytedance.android.util.VideoDownload";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, used whenever a caller passes a maxSize of zero or
     * less.
     */
    public static final int MAX_VIDEO_SIZE = 10 * 1024 * 1024;

    public static boolean downloadVideo(Context context, int maxSize, String uri, List<String> infoList, String dir,
                                        String ipath, String fileName, IDownloadPublisher<String> publisher, TaskInfo task, AtomicLong downloadSize) throws Throwable {
        // The tag defaults to the file name.
        return downloadVideo(context, maxSize, uri, infoList, dir, ipath, fileName, publisher, fileName, task, downloadSize);
    }

    public static boolean downloadVideo(Context context, int maxSize, String uri, List<String> infoList, String dir,
                                        String ipath, String fileName, IDownloadPublisher<String> publisher, String tag, TaskInfo task, AtomicLong downloadSize) throws Throwable {
        return downloadVideoWithRetry(context, maxSize, uri, infoList, dir, ipath, fileName, publisher, tag, task, downloadSize);
    }

    /**
     * Returns true only when downloadFile succeeds for some decoded URL. A false result or a lost
     * network returns false at once, and errors that are not IOException or HttpResponseException
     * are rethrown.
     */
    public static boolean downloadVideoWithRetry(Context context, int maxSize, String uri, List<String> infoList, String dir,
                                                  String ipath, String fileName, IDownloadPublisher<String> publisher, String tag, TaskInfo task, AtomicLong downloadSize) throws Throwable {
        // maxSize <= 0 时使用默认的视频大小上限
        if (maxSize <= 0) {
            maxSize = MAX_VIDEO_SIZE;
        }

        if (infoList == null || infoList.isEmpty()) {
            return false;
        }

        if (context == null) {
            AppCommonContext service = ServiceManager.getService(AppCommonContext.class);
            if (service != null) {
                context = service.getContext();
            }
        }

        // Entries that are null or decode to an empty string are skipped without using up one of
        // the three attempts.
        int retryCount = 0;
        for (String info : infoList) {
            if (info == null) {
                continue;
            }

            // A malformed Base64 entry decodes to "" and is skipped below.
            String url = getVideoSource(info);
            if (StringUtils.isEmpty(url)) {
                continue;
            }

            retryCount++;
            // 最多可以循环retry三次
            if (retryCount > 3) {
                return false;
            }

            String[] host_ip = new String[1];
            int[] image_length = new int[1];

            try {
                if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                    return false;
                }

                // No request headers are sent for video URLs.
                boolean result = RetrofitUtils.downloadFile(maxSize, url, dir, ipath, fileName, publisher, tag, task, null, host_ip, image_length);
                // A false result ends the call; the remaining URLs are not tried.
                if (!result) {
                    return result;
                }
                // Errors while measuring the saved file at dir/fileName are swallowed, so they
                // never turn a successful download into a failure.
                try {
                    File file = new File(dir, fileName);
                    if (file.isFile()) {
                        long size = file.length();
                        if (size > 0) {
                            downloadSize.addAndGet(size);
                            if (image_length[0] <= 0 && size < Integer.MAX_VALUE) {
                                image_length[0] = (int) size;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                return result;
            } catch (Throwable e) {
                // SocketException and SocketTimeoutException are IOExceptions, so only IOException
                // or HttpResponseException moves the loop on to the next URL.
                boolean enableRetry = (e instanceof SocketException || e instanceof IOException
                        || e instanceof SocketTimeoutException || e instanceof HttpResponseException);
                if (!enableRetry) {
                    throw e;
                }

                // With no context, network availability cannot be checked, so the call gives up
                // instead of retrying.
                if (context == null) {
                    return false;
                }
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return false;
                }

                Logger.v(TAG, "failed to load video: " + url + " " + e);
            }
        }
        return false;
    }

    /**
     * Decodes the entry as Base64 with default flags and reads the bytes as UTF-8. Empty input or
     * any decoding failure gives "".
     */
    private static String getVideoSource(String video) {
        String videoSource = "";
        if (!StringUtils.isEmpty(video)) {
            try {
                byte[] bytes = Base64.decode(video, Base64.DEFAULT);
                videoSource = new String(bytes, "utf-8");
            } catch (Throwable ignored) {
            }
        }
        return videoSource;
    }
}
