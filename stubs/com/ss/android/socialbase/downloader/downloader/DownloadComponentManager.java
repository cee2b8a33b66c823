// Stands in for the downloader SDK's DownloadComponentManager: the id of a download.
package com.ss.android.socialbase.downloader.downloader;

import java.io.File;

public final class DownloadComponentManager {
    private DownloadComponentManager() {
    }

    /** One id for each URL and folder. */
    public static int getDownloadId(String url, String savePath) {
        return (savePath + File.separator + url).hashCode();
    }
}
