/*
 * Connects a Flutter app to Android download and install services for app-update packages.
 * registerWith builds one handler that serves two channels. On the method channel, onMethodCall
 * dispatches calls by name. On the event channel, the sink is kept while Flutter listens, and it
 * receives true or false when a downloadApp task succeeds or fails. APK downloads go through the
 * downloader library into the directory from getSavePath, which the install, check and
 * pause/resume/cancel paths recompute to find the same file and task; downloadFile instead copies
 * a URL to a given path on an executor and replies on the main thread.
 */
package com.android.et.english.plugins.downloader;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.bytedance.frameworks.core.thread.TTExecutor;
import com.bytedance.frameworks.core.thread.TTRunnable;
import com.ss.android.agilelogger.ALog;
import com.ss.android.socialbase.appdownloader.AppDownloadUtils;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.AppTaskBuilder;
import com.ss.android.socialbase.downloader.depend.AbsDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新下载插件
 */
public class DownloaderPlugin implements MethodChannel.MethodCallHandler, EventChannel.StreamHandler {
    private static final String TAG = "DownloaderPlugin";

    // handler key
    public static String PLUGIN_KEY = DownloaderPlugin.class.getCanonicalName();
    /**
     * Flutter pairs channels by name, so these strings must equal the names the Dart side opens.
     */
    private static final String DOWNLOADER_METHOD_CHANNEL = "com.edu.et.tangyuan/downloader_method_plugin";
    private static final String DOWNLOADER_EVENT_CHANNEL = "com.edu.et.tangyuan/downloader_event_plugin";
    /**
     * Static, so every instance and the static getSavePath share whichever registrar was set last;
     * it is null until registerWith has built an instance.
     */
    static PluginRegistry.Registrar mRegistrar;
    /**
     * Non-null only between onListen and onCancel; the downloadApp listener checks it before
     * pushing a result, so outcomes while nobody listens are dropped.
     */
    EventChannel.EventSink mEventSink;

    /**
     * Private, so instances come only from registerWith, which also stores the registrar every
     * other method depends on.
     */
    private DownloaderPlugin(PluginRegistry.Registrar registrar) {
        mRegistrar = registrar;
    }

    /**
     * One instance handles both channels, which is what lets downloadApp's listener reach the
     * event sink set through onListen.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        DownloaderPlugin downloaderPlugin = new DownloaderPlugin((registrar));

        MethodChannel methodChannel = new MethodChannel(registrar.messenger(), DOWNLOADER_METHOD_CHANNEL);
        methodChannel.setMethodCallHandler(downloaderPlugin);

        EventChannel eventChannel = new EventChannel(registrar.messenger(), DOWNLOADER_EVENT_CHANNEL);
        eventChannel.setStreamHandler(downloaderPlugin);
    }


    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        // Calls that only start work reply success(null) at once, so their reply says nothing
        // about the outcome; installApp, checkIfDownloaded and downloadFile reply themselves,
        // downloadFile only after its background copy ends.
        switch (methodCall.method) {
            case "downloadApp":
                downloadApp(methodCall);
                result.success(null);
                break;
            case "silentDownload":
                silentDownload(methodCall);
                result.success(null);
                break;
            case "installApp":
                installApp(methodCall, result);
                break;
            case "checkIfDownloaded":
                checkIfDownloaded(methodCall, result);
                break;
            case "pause":
                pause(methodCall);
                result.success(null);
                break;
            case "resume":
                resume(methodCall);
                result.success(null);
                break;
            case "cancel":
                cancel(methodCall);
                result.success(null);
                break;
            case "downloadFile":
                String url = methodCall.argument("url");
                final String filePath = methodCall.argument("dstFile");

                // Missing arguments reply with an empty string, the same value the background task
                // uses for failure, so Flutter has a single failure value to test.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
                    ALog.e(TAG, "Empty params found!");
                    result.success("");
                    break;
                }

                // The copy runs as a TTRunnable on the executor; the result object is captured and
                // answered later from the main looper.
                TTExecutor.getTTExecutor().executeApiTask(new TTRunnable() {
                    @Override
                    public void run() {
                        HttpURLConnection httpConn = null;
                        InputStream in = null;
                        FileOutputStream out = null;
                        final File dstFile = new File(filePath);
                        try {
                            // An existing file is removed and a missing one is created empty; the
                            // FileOutputStream below recreates it, so a rejected response leaves
                            // either no file or an empty one, and the final check reports both as
                            // failure.
                            if (dstFile.exists()) {
                                dstFile.delete();
                            } else {
                                dstFile.createNewFile();
                            }

                            URL urlConnector = new URL(url);
                            httpConn = (HttpURLConnection) urlConnector.openConnection();

                            // Only a 200 response with a positive Content-Length is copied;
                            // getContentLength gives -1 when the length is unknown, so such a
                            // response is logged as an error and nothing is written.
                            int responseCode = httpConn.getResponseCode();
                            int contentLen = httpConn.getContentLength();

                            // always check HTTP response code first
                            if (responseCode == HttpURLConnection.HTTP_OK && contentLen > 0) {
                                in = httpConn.getInputStream();
                                out = new FileOutputStream(filePath);

                                // Copies in BUFFER_SIZE chunks until read returns -1 at end of
                                // stream, writing only the bytesRead actually filled.
                                int bytesRead = -1;
                                byte[] buffer = new byte[BUFFER_SIZE];
                                while ((bytesRead = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, bytesRead);
                                }
                                ALog.i(TAG, "Download finished:" + url + ",size:" + dstFile.length());
                            } else {
                                ALog.e(TAG, "Download :" + url + ",error code:" + responseCode
                                        + ",length:" + contentLen);
                            }
                        } catch (IOException e) {
                            // Deleting the partial file on an I/O error makes the final check
                            // reply with an empty string instead of the path of a truncated file.
                            ALog.e(TAG, "Download exception:", e);
                            dstFile.delete();
                        } finally {
                            // Close errors are ignored because the reply depends only on what is
                            // on disk afterwards.
                            try {
                                if (in != null) in.close();
                                if (out != null) out.close();
                                if (httpConn != null)
                                    httpConn.disconnect();
                            } catch (Exception e) {
                            }
                            // Flutter results must be answered on the platform thread, hence the
                            // post; for example, a 4096-byte download replies with filePath, while
                            // a missing or zero-length file replies with an empty string.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (dstFile.exists() && dstFile.length() > 0) {
                                    result.success(filePath);
                                } else {
                                    result.success("");
                                }
                            });
                        }
                    }
                });

                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onListen(Object event, EventChannel.EventSink eventSink) {
        mEventSink = eventSink;
    }

    @Override
    public void onCancel(Object event) {
        mEventSink = null;
    }

    /**
     * Returns without starting anything when downloadUrl or fileName is empty. If a file with that
     * name already sits in the save directory, it is handed to installApk at once, without
     * checking its version. Otherwise it queues a task that shows a notification and may use any
     * network.
     */
    private void downloadApp(MethodCall call) {
        String url = call.argument("downloadUrl");
        String fileName = call.argument("fileName");
        ALog.i(TAG, "download url:" + url + " fileName:" + fileName);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            ALog.i(TAG, "download args error");
            return;
        }
        String savePath = getSavePath();
        // The id comes from the URL and save path and is passed to the notification item.
        int downloadId = DownloadComponentManager.getDownloadId(url, savePath);
        ETAppNotificationItem notificationItem = new ETAppNotificationItem(
                mRegistrar.context(), downloadId, fileName, savePath, fileName, null);
        final File apk = new File(savePath + File.separator + fileName);
        if (apk.exists()) {
            installApk(apk);
            return;
        }
        AppTaskBuilder appTaskBuilder = new AppTaskBuilder(mRegistrar.context(), url)
                .name(fileName)
                .savePath(savePath)
                .showNotification(true)
                .notificationItem(notificationItem)
                .needWifi(false)
                .mainThreadListener(new IDownloadListener() {
                    @Override
                    public void onPrepare(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "prepare:" + downloadInfo.toString());
                    }

                    @Override
                    public void onStart(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "start");
                    }

                    @Override
                    public void onProgress(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "progress：" + downloadInfo.getDownloadProcess());
                    }

                    @Override
                    public void onPause(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "pause");
                    }

                    // The sink is used through runOnUiThread so the event reaches Flutter on the
                    // main thread; installing then reuses the path built from fileName before
                    // queuing, so it runs only if a file exists there.
                    @Override
                    public void onSuccessed(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "success");
                        if (mEventSink != null && mRegistrar != null) {
                            mRegistrar.activity().runOnUiThread(() -> {
                                mEventSink.success(true);
                            });
                        }
                        if (apk.exists()) {
                            installApk(apk);
                        }
                    }

                    @Override
                    public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                        ALog.e(TAG,
                                "download fail, error msg:" + e.getErrorMessage() + " error code:" + e.getErrorCode());
                        if (mEventSink != null && mRegistrar != null) {
                            mRegistrar.activity().runOnUiThread(() -> {
                                mEventSink.success(false);
                            });
                        }
                    }

                    @Override
                    public void onCanceled(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "cancel");
                    }

                    @Override
                    public void onFirstStart(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "first start");
                    }

                    @Override
                    public void onFirstSuccess(DownloadInfo downloadInfo) {
                        ALog.i(TAG, "first success");
                    }

                    @Override
                    public void onRetry(DownloadInfo downloadInfo, BaseException e) {
                        ALog.e(TAG, "retry, error msg:" + e.getErrorMessage() + " error code:" + e.getErrorCode());
                    }

                    @Override
                    public void onRetryDelay(DownloadInfo downloadInfo, BaseException e) {
                        ALog.i(TAG, "retry delay:" + e.getErrorMessage());
                    }
                });
        AppDownloader.getInstance().addDownloadTask(appTaskBuilder);
    }

    /**
     * Derives the file name from the URL and the package MIME type, so the version argument is
     * only logged. The download is limited to Wi-Fi, and its outcome is logged but never sent to
     * Flutter.
     */
    private void silentDownload(MethodCall call) {
        String url = call.argument("downloadUrl");
        String fileName = AppDownloadUtils.getValidName(url, null, "application/vnd.android.package-archive");
        String version = call.argument("version");
        ALog.i(TAG, "download url:" + url + " fileName:" + fileName + " version:" + version);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            ALog.i(TAG, "download args error");
            return;
        }
        String savePath = getSavePath();

        Downloader.with(mRegistrar.context()).url(url)
                .name(fileName).savePath(savePath)
                .onlyWifi(true)
                .mainThreadListener(new AbsDownloadListener() {
                    @Override
                    public void onSuccessed(DownloadInfo downloadInfo) {
                        super.onSuccessed(downloadInfo);
                        ALog.i(TAG, "download success");
                    }

                    @Override
                    public void onFailed(DownloadInfo downloadInfo, BaseException e) {
                        super.onFailed(downloadInfo, e);
                        ALog.e(TAG, "download failed:" + e.getErrorMessage());
                    }
                }).download();
    }

    /**
     * Replies with a text message when the APK is missing or already installed, true when the
     * installer activity starts, and false when starting it throws, so Flutter must handle both
     * string and boolean replies.
     */
    private void installApp(MethodCall call, MethodChannel.Result result) {
        String fileName = call.argument("fileName");
        String savePath = getSavePath();
        File file = new File(savePath, fileName);
        if (!file.exists()) {
            ALog.e(TAG, "Apk not exists");
            result.success("安装包不存在");
            return;
        }
        if (AppDownloadUtils.isApkInstalled(mRegistrar.context(), savePath, fileName)) {
            ALog.e(TAG, "Apk has installed");
            result.success("App已安装");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // android 7.0 及以上通过 FileProvider 提供 apk 的 Uri
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // From Android 7.0 a file URI may not be shared with another app, so a FileProvider
            // content URI with a read grant is used; getUriForFile throws if no provider with this
            // authority is declared for the app.
            Uri contentUri = FileProvider.getUriForFile(mRegistrar.context(),
                    "1555.tangyuan",
                    file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        try {
            mRegistrar.context().startActivity(intent);
            result.success(true);
            ALog.i(TAG, "Apk installed");
        } catch (Throwable e) {
            result.success(false);
            ALog.e(TAG, "Apk install open fail");
        }
    }

    /**
     * Compares a requested version with the versionCode of the fixed-name APK in the save
     * directory. Equal values reply true. A higher target replies false and deletes the older APK,
     * so a later download starts fresh. A lower target also replies false, but keeps the file.
     */
    private void checkIfDownloaded(MethodCall call, MethodChannel.Result result) {
        String version = call.argument("version");
        // Drops the dots and parses what is left, so "1.2.3" gives 123 and "1.10.0" gives 1100;
        // the comparison is meaningful only when versionCode follows the same digit-joining
        // scheme.
        int targetVer = Integer.parseInt(version.replace(".", ""));

        try {
            File dstFile = new File(getSavePath(), "汤圆英语.apk");
            if (dstFile.exists()) {
                // 检测是否需要更新
                PackageManager packageManager = mRegistrar.context().getPackageManager();
                // getPackageArchiveInfo returns null when the file cannot be parsed as a package,
                // for instance a partly written APK, and that case replies false.
                PackageInfo packageInfo = packageManager.getPackageArchiveInfo(dstFile.getAbsolutePath(), 0);
                if (packageInfo == null) {
                    ALog.e(TAG, "packageInfo is null");
                    result.success(false);
                    return;
                }
                if (targetVer == packageInfo.versionCode) {
                    // 指定版本已下载
                    ALog.i(TAG, version + " has downloaded");
                    result.success(true);
                } else if (targetVer > packageInfo.versionCode) {
                    // The reply is sent before the delete, so Flutter may see false while the old
                    // file is still being removed.
                    ALog.i(TAG, "old version:" + packageInfo.versionCode + "target version:" + targetVer);
                    result.success(false);
                    // 先删除旧版本
                    dstFile.delete();
                } else {
                    result.success(false);
                }
            } else {
                ALog.i(TAG, "apk not downloaded");
                result.success(false);
            }
        } catch (Throwable e) {
            // Any error while reading or comparing the archive replies false, so Flutter treats it
            // as not downloaded.
            ALog.e(TAG, "check if downloader failed:" + e.getMessage());
            result.success(false);
        }
    }

    private void pause(MethodCall call) {
        ALog.i(TAG, "download pause");
        Downloader.getInstance(mRegistrar.context()).pause(getDownloadId(call));
    }

    private void resume(MethodCall call) {
        ALog.i(TAG, "download resume");
        Downloader.getInstance(mRegistrar.context()).resume(getDownloadId(call));
    }

    private void cancel(MethodCall call) {
        ALog.i(TAG, "download cancel");
        Downloader.getInstance(mRegistrar.context()).cancel(getDownloadId(call));
    }

    /**
     * Recomputes the id from downloadUrl and the current save path, so pause, resume and cancel
     * reach a task only when Flutter passes the same URL that started it and the save directory is
     * unchanged.
     */
    private int getDownloadId(MethodCall call) {
        String url = call.argument("downloadUrl");
        String savePath = getSavePath();
        return Downloader.getInstance(mRegistrar.context()).getDownloadId(url, savePath);
    }

    /**
     * Unlike installApp, sends no reply, adds the read grant on every API level and starts from
     * the activity rather than the context; a failure to open the installer is only logged.
     */
    void installApk(File dstFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(mRegistrar.context(),
                    "1555.tangyuan",
                    dstFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(dstFile), "application/vnd.android.package-archive");
        }

        try {
            mRegistrar.activity().startActivity(intent);
            ALog.i(TAG, "Apk installed");
        } catch (Throwable e) {
            ALog.e(TAG, "Apk install open fail");
        }
    }

    /**
     * Chunk size in bytes for the downloadFile copy loop.
     */
    static final int BUFFER_SIZE = 4096;

    /**
     * Uses the activity's app-specific external files directory and falls back to a fixed path
     * when that returns null. Every file lookup in this class goes through it, so it needs
     * registerWith to have run with an activity attached.
     */
    static String getSavePath() {
        File dir = mRegistrar.activity().getExternalFilesDir(null);
        return dir != null ? dir.getAbsolutePath() :
                ("/mnt/sdcard/Android/data/com.android.et.english/files");
    }
}
