// Stands in for the downloader SDK's Downloader: with() starts a download task, which fetches a URL
// over okhttp into savePath/name on a worker thread and tells its listener on the main thread.
package com.ss.android.socialbase.downloader.downloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.model.DownloadTask;

public final class Downloader {
    private static final Downloader INSTANCE = new Downloader();

    private Downloader() {
    }

    public static DownloadTask with(Context context) {
        return new DownloadTask(context);
    }

    /** Controls the downloads started with with(), by id. */
    public static Downloader getInstance(Context context) {
        return INSTANCE;
    }

    public int getDownloadId(String url, String savePath) {
        return DownloadComponentManager.getDownloadId(url, savePath);
    }

    public void pause(int id) {
        DownloadTask task = DownloadTask.find(id);
        if (task != null) {
            task.pause();
        }
    }

    public void resume(int id) {
        DownloadTask task = DownloadTask.find(id);
        if (task != null) {
            task.resume();
        }
    }

    public void cancel(int id) {
        DownloadTask task = DownloadTask.find(id);
        if (task != null) {
            task.cancel();
        }
    }
}
