/*
 * Downloads one file by trying a list of candidate URLs in order and stopping at the first
 * success. Both public overloads lead to downloadFileWithRetry, and the shorter one passes md5 as
 * the display name too. NetworkUtils.downloadFile does the transfer. This code picks which URLs to
 * try and when to give up, and adds the stored file's size to the caller's shared netCostBytes
 * counter.
 */
package com.bytedance.android.util;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public final class FileDownload {
    private static final String TAG = "com.bytedance.android.util.download.File";
    /**
     * Default cap used when the caller passes a non-positive maxSize; it evaluates to 20,971,520.
     */
    private static final int MAX_FILE_SIZE = 20 * 1024 * 1024;

    public static boolean downloadFile(Context context, int maxSize, String type, List<String> urlList,
                                       String storage, String filepath, String md5, IDownloadPublisher<String> publisher,
                                       TaskInfo taskInfo, AtomicLong netCostBytes) throws Throwable {
        // Passes md5 twice, once as the checksum and once as the display name.
        return downloadFile(context, maxSize, type, urlList, storage, filepath, md5, publisher, md5, taskInfo,
                netCostBytes);
    }

    public static boolean downloadFile(Context context, int maxSize, String type, List<String> urlList,
                                       String storage, String filepath, String md5, IDownloadPublisher<String> publisher,
                                       String displayName, TaskInfo taskInfo, AtomicLong netCostBytes)
            throws Throwable {
        return downloadFileWithRetry(context, maxSize, type, urlList, storage, filepath, md5, publisher, displayName,
                taskInfo, netCostBytes);
    }

    private static boolean downloadFileWithRetry(Context context, int maxSize, String type, List<String> urlList,
                                                 String storage, String filepath, String md5, IDownloadPublisher<String> publisher,
                                                 String displayName, TaskInfo taskInfo, AtomicLong netCostBytes) throws Throwable {
        // Zero or negative sizes fall back to the default, so callers can pass 0 to mean "use the
        // usual limit".
        if (maxSize <= 0) {
            maxSize = MAX_FILE_SIZE;
        }
        if ((urlList == null) || urlList.isEmpty()) {
            return false;
        }

        // Counts non-empty URLs attempted rather than failures, so together with the check below
        // at most three URLs are tried; with five non-empty URLs the loop breaks on the fourth.
        int retry_times = 0;

        AppCommonContext appCommonContext = null;
        // Without a context the app-wide one is looked up; if that also yields null, the
        // network-availability checks below are skipped.
        if (context == null) {
            appCommonContext = ServiceManager.getService(AppCommonContext.class);
            if (appCommonContext != null)
                context = appCommonContext.getContext();
        }

        for (String url : urlList) {
            if ((url == null) || StringUtils.isEmpty(url)) {
                continue;
            }

            retry_times += 1;

            if (retry_times > 3) {
                break;
            }

            if (Logger.debug()) {
                Logger.v(TAG, "try file: " + type + " " + url);
            }

            // One-element arrays serve as out parameters that NetworkUtils.downloadFile can fill
            // with the resolved URL and the content length.
            String[] outRealUrl = {null};

            int outLength[] = {0};

            try {
                // With no network the whole download returns false at once instead of moving on to
                // later URLs.
                if ((context != null) && !NetworkUtils.isNetworkAvailable(context)) {
                    return false;
                }

                boolean isSuccess = NetworkUtils.downloadFile(maxSize, url, storage, filepath, md5, publisher,
                        displayName, taskInfo,
                        null, outRealUrl, outLength);
                // A failure reported by return value, not by exception, also ends the method
                // rather than trying the next URL.
                if (!isSuccess) {
                    return false;
                }
                // Errors while measuring the file are swallowed, so the byte accounting cannot
                // turn a finished download into a failure.
                try {
                    // Measures the file named by md5 inside storage; if no regular file exists
                    // there, or it is empty, nothing is added to netCostBytes.
                    File file = new File(storage, md5);
                    if (file.isFile()) {
                        long fileSize = file.length();
                        if (fileSize > 0) {
                            netCostBytes.addAndGet(fileSize);
                            if (outLength[0] <= 0 && fileSize < Integer.MAX_VALUE) {
                                outLength[0] = (int) fileSize;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                return true;
            } catch (Throwable tr) {
                if (AppLog.getDebugNetError()) {
                    AppLog.reportNetError(tr, url, "video_report");
                }
                // Only I/O and HTTP response errors are treated as retryable; anything else is
                // rethrown to the caller unchanged.
                boolean isConnectionError = (tr instanceof SocketException) || (tr instanceof IOException) || (tr instanceof
                        SocketTimeoutException) || (tr instanceof HttpResponseException);
                if (!isConnectionError) {
                    throw tr;
                } else if ((context == null) || !NetworkUtils.isNetworkAvailable(context)) {
                    break;
                } else {
                    Logger.v(TAG, "failed to load video: " + url + " " + tr);
                }
            }
        }
        // Reached when the URLs run out, the three-attempt cap is hit, or the network drops after
        // an error.
        return false;
    }
}
