// Stands in for the app-downloader SDK's AppDownloader: starts app downloads through the
// Downloader, with their notification.
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.appdownloader.depend.AbsAppDownloadEventHandler;
import com.ss.android.socialbase.appdownloader.depend.IAppDownloadDepend;
import com.ss.android.socialbase.appdownloader.depend.IAppDownloadMonitorListener;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class AppDownloader {
    private static final AppDownloader INSTANCE = new AppDownloader();

    private IAppDownloadDepend mDepend;
    String mNotificationChannelName;
    private String mNotificationChannelId;
    String mFileProviderAuthority;

    public static AppDownloader getInstance() {
        return INSTANCE;
    }

    /**
     * channelName names the notification channel of the downloads. The event handler and the
     * monitor listener are not called: the stand-in has no dialogs or monitor events.
     */
    public void init(Context context, String channelName, IAppDownloadDepend depend,
            AbsAppDownloadEventHandler eventHandler, IAppDownloadMonitorListener monitorListener) {
        mDepend = depend;
        mNotificationChannelName = channelName;
        mNotificationChannelId = AppDownloadUtils.getNotificationChannelId(context);
    }

    public void setFileProviderAuthority(String authority) {
        mFileProviderAuthority = authority;
    }

    /** Null before init. */
    public String getNotificationChannelId() {
        return mNotificationChannelId;
    }

    /** Starts the download and answers its id; the listener is told on the main thread. */
    public int addDownloadTask(AppTaskBuilder builder) {
        Context context = builder.mContext.getApplicationContext();
        int id = DownloadComponentManager.getDownloadId(builder.mUrl, builder.mSavePath);
        if (mDepend != null && !mDepend.getAllowNetwork(context)) {
            if (builder.mListener != null) {
                builder.mListener.onFailed(new DownloadInfo(builder.mSavePath, builder.mName),
                        new BaseException("network not allowed"));
            }
            return id;
        }
        Downloader.with(context).url(builder.mUrl).name(builder.mName).savePath(builder.mSavePath)
                .onlyWifi(builder.mNeedWifi)
                .notificationItem(builder.mShowNotification ? builder.mNotificationItem : null)
                .mainThreadListener(builder.mListener).download();
        return id;
    }
}
