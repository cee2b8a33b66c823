// Stands in for the downloader SDK's model.DownloadInfo: what a listener is told of a download.
package com.ss.android.socialbase.downloader.model;

import java.io.File;

public class DownloadInfo {
    static final int PREPARE = 1;
    static final int RUNNING = 4;
    static final int PAUSED = -2;
    static final int FAILED = -1;
    static final int SUCCEEDED = -3;
    static final int CANCELED = -4;

    private final String mSavePath;
    private final String mName;
    volatile int mStatus;
    volatile long mCurBytes;
    volatile long mTotalBytes = -1;

    public DownloadInfo(String savePath, String name) {
        mSavePath = savePath;
        mName = name;
    }

    public String getTargetFilePath() {
        return new File(mSavePath, mName).getAbsolutePath();
    }

    public String getSavePath() {
        return mSavePath;
    }

    public String getName() {
        return mName;
    }

    /** Null: no task sets an extra. */
    public String getExtra() {
        return null;
    }

    /** 1 preparing, 4 downloading, -2 paused, -1 failed, -3 succeeded, -4 cancelled. */
    public int getStatus() {
        return mStatus;
    }

    public long getCurBytes() {
        return mCurBytes;
    }

    /** -1 while unknown. */
    public long getTotalBytes() {
        return mTotalBytes;
    }

    /** Percent done, 0 while the size is unknown. */
    public int getDownloadProcess() {
        return mTotalBytes > 0 ? (int) (mCurBytes * 100 / mTotalBytes) : 0;
    }
}
