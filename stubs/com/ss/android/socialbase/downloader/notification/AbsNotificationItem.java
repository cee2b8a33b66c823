// Stands in for the downloader SDK's notification.AbsNotificationItem: the state of one download's
// notification, which a subclass builds; notify posts it under the download id.
package com.ss.android.socialbase.downloader.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public abstract class AbsNotificationItem {
    private final int mId;
    private final String mTitle;
    private final long mFirstShowTime = System.currentTimeMillis();
    private Context mContext;
    private int mStatus;
    private long mCurBytes;
    private long mTotalBytes;

    public AbsNotificationItem(int id, String title) {
        mId = id;
        mTitle = title;
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getFirstShowTime() {
        return mFirstShowTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getCurBytes() {
        return mCurBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public void updateNotificationItem(DownloadInfo info) {
        mStatus = info.getStatus();
        mCurBytes = info.getCurBytes();
        mTotalBytes = info.getTotalBytes();
    }

    protected abstract void updateNotification(BaseException e, boolean highPriority);

    /** Takes the download's state and shows it. */
    public void refreshStatus(Context context, DownloadInfo info, BaseException e) {
        mContext = context;
        updateNotificationItem(info);
        updateNotification(e, false);
    }

    /** Posts the notification; null (no notification for this state) removes it. */
    protected void notify(Notification notification) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notification == null) {
            manager.cancel(mId);
        } else {
            manager.notify(mId, notification);
        }
    }
}
