/*
 * Downloads an image into the image manager's cache by trying its candidate URLs in turn, and
 * records timing, size and outcome through AppLog. The async entry point only runs the synchronous
 * one on a ThreadPlus. The synchronous one skips the network when either cached file already
 * exists, and can copy the cache to the SD card. The overloads all lead to downloadImageWithRetry.
 * That method sends each URL's headers to RetrofitUtils.downloadFile and adds the saved file's
 * length to the caller's shared AtomicLong. It then decides from the outcome whether to stop, move
 * to the next URL or rethrow.
 */
package com.bytedance.android.util;

import android.content.Context;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.common.utility.concurrent.ThreadPlus;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.frameworks.baselib.network.http.util.IDownloadPublisher;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetUtils;
import com.ss.android.http.legacy.message.BasicNameValuePair;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.image.model.ImageUrlInfo;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class ImageDownLoad {
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes. The synchronous path passes it directly, and it also
     * replaces any maxSize of zero or less.
     */
    private static final int MAX_IMAGE_SIZE = 20 * 1024 * 1024;
    private static final String TAG = "com.bytedance.android.util.download.Image";

    /**
     * 异步下载图片
     */
    public static void downloadImageAsync(final Context context, final ImageInfo info, final BaseImageManager mgr,
                                          final boolean copy2SdCard, final AtomicLong downloadSize) {
        // When info or mgr is null nothing starts, and the caller gets no signal of it.
        if (info != null && mgr != null) {
            // The worker captures the application context rather than the caller's context; a null
            // context stays null.
            final Context c = context != null ? context.getApplicationContext() : null;
            new ThreadPlus(false) {
                @Override
                public void run() {
                    downloadImage(c, info, mgr, copy2SdCard, downloadSize);
                }
            }.start();
        }
    }

    /**
     * 同步下载图片
     */
    public static void downloadImage(final Context context, final ImageInfo info, final BaseImageManager manager,
                               final boolean copyToSdCard, final AtomicLong downloadSize) {
        if (info != null && manager != null) {
            try {
                String mKey = info.mKey;
                String spath = manager.getImagePath(mKey);
                String ipath = manager.getInternalImagePath(mKey);
                File sf = new File(spath);
                File xf = new File(ipath);

                boolean exist = false;
                // It counts as a cache hit if either the getImagePath file or the internal path is
                // a regular file, so no download happens even if only one copy exists.
                if (sf.isFile() || xf.isFile()) {
                    exist = true;
                    if (copyToSdCard) {
                        manager.saveCacheToSdcard(context, mKey, info.mUri);
                    }
                }

                boolean available = NetworkUtils.isNetworkAvailable(context);
                if (!exist && available) {
                    String path = manager.getImageDir(mKey);
                    String name = manager.getImageName(mKey);
                    String internalDir = manager.getInternalImageDir(mKey);
                    // The null context makes downloadImageWithRetry look one up through
                    // ServiceManager. Its boolean result is ignored, so the SD-card copy below
                    // runs whether or not the download succeeded.
                    downloadImage(null, MAX_IMAGE_SIZE, info.mUri, info.mUrlList, path, internalDir, name, null, null, downloadSize);

                    if (copyToSdCard) {
                        manager.saveCacheToSdcard(context, mKey, info.mUri);
                    }
                }
            } catch (Throwable e) {
                Logger.d(TAG, e.getMessage());
            }
        }
    }

    public static boolean downloadImage(Context context, int maxSize, String uri, String urlsJson, String dir,
                                        String ipath, String fileName, IDownloadPublisher<String> publisher, TaskInfo task, AtomicLong downloadSize) throws Throwable {
        // The tag defaults to the file name.
        return downloadImage(context, maxSize, uri, urlsJson, dir, ipath, fileName, publisher, fileName, task, downloadSize);
    }

    public static boolean downloadImage(Context context, int maxSize, String uri, String urlsJson, String dir,
                                        String ipath, String fileName, IDownloadPublisher<String> publisher, String tag, TaskInfo task, AtomicLong downloadSize) throws Throwable {
        // The JSON URL list is parsed into ImageUrlInfo entries before the retry loop sees it.
        return downloadImageWithRetry(context, maxSize, uri, ImageInfo.extractImageUrlList(uri, urlsJson), dir, ipath, fileName, publisher, tag, task, downloadSize);
    }


    /**
     * Returns true only when downloadFile reports success for some URL. It returns false on an
     * empty list, a lost network, a false result, exhausted attempts or a retryable error without
     * a context. It rethrows other errors.
     */
    public static boolean downloadImageWithRetry(Context context, int maxSize, String uri, List<ImageUrlInfo> infos, String dir,
                                                  String ipath, String fileName, IDownloadPublisher<String> publisher, String tag, TaskInfo task, AtomicLong downloadSize) throws Throwable {

        // maxSize <= 0 时使用默认的图片大小上限
        if (maxSize <= 0) {
            maxSize = MAX_IMAGE_SIZE;
        }

        if (infos == null || infos.isEmpty()) {
            return false;
        }

        // If no context can be found, the network checks below are skipped, and a retryable error
        // ends the call with false instead of moving on.
        if (context == null) {
            AppCommonContext service = ServiceManager.getService(AppCommonContext.class);
            if (service != null) {
                context = service.getContext();
            }
        }
        // Only entries with a non-empty URL count as attempts. For [null, a, "", b, c, d], the
        // loop tries a, b and c, then returns false on reaching d.
        int retryCount = 0;
        for (ImageUrlInfo info : infos) {
            if (info == null) {
                continue;
            }

            String url = info.mUrl;
            if (StringUtils.isEmpty(url)) {
                continue;
            }

            retryCount++;
            // 最多可以循环retry三次
            if (retryCount > 3) {
                return false;
            }

            if (Logger.debug()) {
                Logger.v(TAG, "try image: " + uri + " " + url);
            }

            // These one-element arrays are out-parameters that downloadFile fills with the serving
            // host IP and the content length, and the samples below use them.
            String[] host_ip = new String[1];
            int[] image_length = new int[1];
            long startTime = System.currentTimeMillis();
            try {
                if (context != null && !NetworkUtils.isNetworkAvailable(context)) {
                    return false;
                }

                // Each URL carries its own header pairs, converted into Retrofit Header objects;
                // if it has none, an empty list is sent.
                List<Header> headerList = new LinkedList<Header>();
                if (info.mHeaders != null && !info.mHeaders.isEmpty()) {
                    for (BasicNameValuePair pair : info.mHeaders) {
                        headerList.add(new Header(pair.getName(), pair.getValue()));
                    }
                }
                boolean result = RetrofitUtils.downloadFile(maxSize, url, dir, ipath, fileName, publisher, tag, task, headerList, host_ip, image_length);
                long timeInterval = System.currentTimeMillis() - startTime;
                // A false result ends the whole call without trying another URL. A cancelled task
                // returns silently; any other failure is sampled with code 1.
                if (!result) {
                    if (task != null && task.isCanceled()) { // 用户cancel了
                        return result;
                    }
                    long size = image_length[0];
                    AppLog.onImageSample(url, timeInterval, size, 1, host_ip[0], null);
                    return result;
                }
                // The file is measured at dir/fileName. Any error while measuring is swallowed, so
                // a completed download still returns true.
                try {
                    File file = new File(dir, fileName);
                    if (file.isFile()) {
                        long size = file.length();
                        if (size > 0) {
                            downloadSize.addAndGet(size);
                            // Falls back to the file length when downloadFile reported no length.
                            // The bound keeps the int cast from overflowing.
                            if (image_length[0] <= 0 && size < Integer.MAX_VALUE) {
                                image_length[0] = (int) size;
                            }
                        }
                    }
                } catch (Exception e) {
                }

                long size = image_length[0];
                AppLog.onImageSample(url, timeInterval, size, 200, host_ip[0], null);
                AppLog.onImageSuccess();
                if (context != null) {
                    Random random = new Random();
                    // nextInt(10) yields 0–9, and only 0, 1 and 2 pass, so about 3 in 10 successes
                    // also report the network type.
                    int randomProb = random.nextInt(10);
                    // 随机30%概率发送网络类型 probability + networkTypeStr, duration
                    // 数据，减少服务器统计量。
                    if (randomProb < 3) {
                        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
                        int type = networkType.getValue();
                        if (type != 0)
                            AppLog.onImageSample(url, type, timeInterval);
                    }
                }
                return result;
            } catch (Throwable e) {
                long timeInterval = System.currentTimeMillis() - startTime;
                // The exception is mapped to an error code for the failure sample, using the same
                // host_ip array.
                int errCode = NetUtils.checkHttpRequestException(e, host_ip);
                AppLog.onImageSample(url, timeInterval, image_length[0], errCode, host_ip[0], e);

                // SocketException and SocketTimeoutException are subclasses of IOException, so in
                // effect this tests for IOException or HttpResponseException. Any other Throwable
                // propagates to the caller.
                boolean enableRetry = (e instanceof SocketException || e instanceof IOException
                        || e instanceof SocketTimeoutException || e instanceof HttpResponseException);
                if (!enableRetry) {
                    throw e;
                }

                // Without a context the network cannot be checked, so no further URL is tried.
                if (context == null) {
                    return false;
                }
                AppLog.onImageFailure();
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    return false;
                }

                NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);
                int type = 0;
                // A null or NONE network type is reported as 0.
                if (networkType != null && networkType != NetworkUtils.NetworkType.NONE)
                    type = networkType.getValue();
                AppLog.onImageFailure(url, type, errCode);
                Logger.v(TAG, "failed to load image: " + url + " " + e);
            }
        }
        // Reached when every candidate URL was skipped or failed with a retryable error while the
        // network stayed available.
        return false;
    }
}
