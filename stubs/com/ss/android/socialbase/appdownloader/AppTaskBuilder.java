// Stands in for the app-downloader SDK's AppTaskBuilder: what AppDownloader.addDownloadTask is to
// download.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;

public class AppTaskBuilder {
    final Context mContext;
    final String mUrl;
    String mName;
    String mSavePath;
    boolean mShowNotification;
    AbsNotificationItem mNotificationItem;
    boolean mNeedWifi;
    IDownloadListener mListener;

    public AppTaskBuilder(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    public AppTaskBuilder name(String name) {
        mName = name;
        return this;
    }

    public AppTaskBuilder savePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    public AppTaskBuilder showNotification(boolean showNotification) {
        mShowNotification = showNotification;
        return this;
    }

    public AppTaskBuilder notificationItem(AbsNotificationItem item) {
        mNotificationItem = item;
        return this;
    }

    public AppTaskBuilder needWifi(boolean needWifi) {
        mNeedWifi = needWifi;
        return this;
    }

    public AppTaskBuilder mainThreadListener(IDownloadListener listener) {
        mListener = listener;
        return this;
    }
}
