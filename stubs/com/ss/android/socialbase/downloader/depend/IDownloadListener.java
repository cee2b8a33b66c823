// Stands in for the downloader SDK's depend.IDownloadListener: told how a download goes and ends.
package com.ss.android.socialbase.downloader.depend;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public interface IDownloadListener {
    void onPrepare(DownloadInfo info);

    void onFirstStart(DownloadInfo info);

    void onStart(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onPause(DownloadInfo info);

    void onCanceled(DownloadInfo info);

    void onFirstSuccess(DownloadInfo info);

    /** Not called: the stand-in does not retry. */
    void onRetry(DownloadInfo info, BaseException e);

    /** Not called: the stand-in does not retry. */
    void onRetryDelay(DownloadInfo info, BaseException e);

    void onSuccessed(DownloadInfo info);

    void onFailed(DownloadInfo info, BaseException e);
}
