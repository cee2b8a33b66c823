// Stands in for the downloader SDK's model.DownloadTask: one download, set up by its builder
// methods and run over okhttp by download(). The body goes to a temporary file first, so a failed
// download leaves no partial target file; a paused one goes on from that file's length (with a
// Range request). The listener is told on the main thread, and the notification item kept up to date.
package com.ss.android.socialbase.downloader.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Map<Integer, DownloadTask> TASKS = new ConcurrentHashMap<>();
    private static final int PAUSE = 1;
    private static final int CANCEL = 2;

    private final Context mContext;
    private String mUrl;
    private String mName;
    private String mSavePath;
    private List<HttpHeader> mHeaders;
    private IDownloadListener mListener;
    private boolean mOnlyWifi;
    private AbsNotificationItem mNotificationItem;
    private DownloadInfo mInfo;
    private boolean mRunning;
    private boolean mStarted;
    private volatile int mStop;
    private volatile Call mCall;

    public DownloadTask(Context context) {
        mContext = context.getApplicationContext();
    }

    public DownloadTask url(String url) {
        mUrl = url;
        return this;
    }

    public DownloadTask name(String name) {
        mName = name;
        return this;
    }

    public DownloadTask savePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    public DownloadTask extraHeaders(List<HttpHeader> headers) {
        mHeaders = headers;
        return this;
    }

    public DownloadTask mainThreadListener(IDownloadListener listener) {
        mListener = listener;
        return this;
    }

    public DownloadTask onlyWifi(boolean onlyWifi) {
        mOnlyWifi = onlyWifi;
        return this;
    }

    public DownloadTask notificationItem(AbsNotificationItem item) {
        mNotificationItem = item;
        return this;
    }

    /** The task of this id (DownloadComponentManager.getDownloadId), until it is cancelled. */
    public static DownloadTask find(int id) {
        return TASKS.get(id);
    }

    public DownloadInfo getInfo() {
        return mInfo;
    }

    public void download() {
        mInfo = new DownloadInfo(mSavePath, mName);
        TASKS.put(DownloadComponentManager.getDownloadId(mUrl, mSavePath), this);
        start();
    }

    public synchronized boolean isRunning() {
        return mRunning;
    }

    public void pause() {
        stop(PAUSE);
    }

    /** Goes on with a paused or failed download. */
    public synchronized void resume() {
        if (!mRunning && mInfo.mStatus != DownloadInfo.SUCCEEDED && mInfo.mStatus != DownloadInfo.CANCELED) {
            start();
        }
    }

    public void cancel() {
        stop(CANCEL);
    }

    private synchronized void start() {
        mRunning = true;
        mStop = 0;
        EXECUTOR.execute(this::run);
    }

    private synchronized void stop(int how) {
        mStop = how;
        Call call = mCall;
        if (mRunning && call != null) {
            call.cancel();
        } else if (!mRunning && how == CANCEL) {
            ended(null);
        }
    }

    private void run() {
        DownloadInfo info = mInfo;
        info.mStatus = DownloadInfo.PREPARE;
        tell(() -> mListener.onPrepare(info), null);
        if (!mStarted) {
            mStarted = true;
            tell(() -> mListener.onFirstStart(info), null);
        }
        BaseException error = null;
        try {
            if (mOnlyWifi && !onWifi()) {
                throw new BaseException("not on Wi-Fi");
            }
            fetch(info, new File(info.getTargetFilePath()));
        } catch (BaseException e) {
            error = e;
        } catch (Exception e) {
            error = new BaseException(e.toString());
        }
        ended(error);
    }

    private synchronized void ended(BaseException error) {
        mRunning = false;
        mCall = null;
        DownloadInfo info = mInfo;
        if (error == null && mStop != CANCEL) {
            info.mStatus = DownloadInfo.SUCCEEDED;
            tell(() -> mListener.onSuccessed(info), null);
            tell(() -> mListener.onFirstSuccess(info), null);
        } else if (mStop == PAUSE) {
            info.mStatus = DownloadInfo.PAUSED;
            tell(() -> mListener.onPause(info), null);
        } else if (mStop == CANCEL) {
            new File(info.getTargetFilePath() + ".tmp").delete();
            TASKS.remove(DownloadComponentManager.getDownloadId(mUrl, mSavePath), this);
            info.mStatus = DownloadInfo.CANCELED;
            tell(() -> mListener.onCanceled(info), null);
        } else {
            info.mStatus = DownloadInfo.FAILED;
            tell(() -> mListener.onFailed(info, error), error);
        }
    }

    /** Shows the state in the notification and calls the listener, on the main thread. */
    private void tell(Runnable callback, BaseException error) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mNotificationItem != null) {
                mNotificationItem.refreshStatus(mContext, mInfo, error);
            }
            if (mListener != null) {
                callback.run();
            }
        });
    }

    private boolean onWifi() {
        NetworkInfo network = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void fetch(DownloadInfo info, File target) throws IOException, BaseException {
        File temp = new File(target.getPath() + ".tmp");
        long done = temp.length();
        Request.Builder request = new Request.Builder().url(mUrl);
        if (done > 0) {
            request.header("Range", "bytes=" + done + "-");
        }
        if (mHeaders != null) {
            for (HttpHeader header : mHeaders) {
                request.addHeader(header.getName(), header.getValue());
            }
        }
        Call call = CLIENT.newCall(request.build());
        mCall = call;
        if (mStop != 0) {
            call.cancel();
        }
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new BaseException(response.code(), "HTTP " + response.code() + " for " + mUrl);
            }
            if (response.code() != 206) {
                done = 0;
            }
            long length = response.body().contentLength();
            info.mCurBytes = done;
            info.mTotalBytes = length < 0 ? -1 : done + length;
            info.mStatus = DownloadInfo.RUNNING;
            tell(() -> mListener.onStart(info), null);
            target.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(temp, done > 0)) {
                byte[] buffer = new byte[8192];
                long shown = 0;
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                    info.mCurBytes += read;
                    if (SystemClock.uptimeMillis() - shown >= 200) {
                        shown = SystemClock.uptimeMillis();
                        tell(() -> mListener.onProgress(info), null);
                    }
                }
            }
            Files.move(temp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
