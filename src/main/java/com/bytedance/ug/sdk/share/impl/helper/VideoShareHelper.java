/*
 * Resolves the content's video to a local path and reports it through VideoShareCallback. A file
 * that already exists is passed back at once. A web address is fetched by the host's
 * IShareDownloadConfig on the ThreadPlus pool into a time-named .mp4 in FileUtils.getShareDir, and
 * the outcome is posted back through a Handler on the main looper.
 */
package com.bytedance.ug.sdk.share.impl.helper;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.ug.sdk.share.api.depend.IShareDownloadConfig;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;
import com.bytedance.ug.sdk.share.impl.callback.VideoShareCallback;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;
import com.bytedance.ug.sdk.share.impl.manager.ShareSdkManager;
import com.bytedance.ug.sdk.share.impl.network.thread.ThreadPlus;
import com.bytedance.ug.sdk.share.impl.utils.FileUtils;
import com.bytedance.ug.sdk.share.impl.utils.Logger;

import java.io.File;

/**
 * Gets a share's video into a local file: a local path as it is, a web address downloaded into
 * the share folder through the host's download config (none given: it fails). The callback runs
 * on the main thread.
 */
public class VideoShareHelper {

    public void shareVideo(ShareContent content, final VideoShareCallback callback) {
        final String url = content.getVideoUrl();
        // A path that already exists is answered synchronously on the caller's thread, before
        // shareVideo returns, rather than being posted.
        if (new ImageShareHelper().isLocalUrl(url)) {
            callback.onShareSuccess(url);
            return;
        }
        final IShareDownloadConfig downloadConfig = ShareConfigManager.getInstance().getDownloadConfig();
        if (downloadConfig == null) {
            callback.onShareFailed();
            return;
        }
        final File file = new File(FileUtils.getShareDir(ShareSdkManager.getInstance().getAppContext()),
                "share_" + System.currentTimeMillis() + ".mp4");
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPlus.submitRunnable(() -> {
            boolean downloaded;
            try {
                // download must finish before it returns. Success is judged only by the target
                // file existing afterwards, and any exception counts as failure.
                downloadConfig.download(url, file.getPath());
                downloaded = file.exists();
            } catch (Exception e) {
                Logger.e(e.toString());
                downloaded = false;
            }
            // Copied into a final local so the posted lambda can capture it.
            final boolean success = downloaded;
            mainHandler.post(() -> {
                if (success) {
                    callback.onShareSuccess(file.getPath());
                } else {
                    callback.onShareFailed();
                }
            });
        });
    }
}
