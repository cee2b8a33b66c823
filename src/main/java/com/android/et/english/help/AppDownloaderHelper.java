/*
 * Sets up the app download library once, at init. Downloads may use the network only while
 * NetworkStatusPlugin reports a connection, boot receivers are allowed, no themed alert dialog
 * builder is supplied, and download monitor events are discarded. After init, the file provider
 * authority is set on the same AppDownloader singleton.
 */
package com.android.et.english.help;

import android.content.Context;

import com.android.et.english.plugins.network.NetworkStatusPlugin;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.depend.AbsAppDownloadEventHandler;
import com.ss.android.socialbase.appdownloader.depend.IAppDownloadDepend;
import com.ss.android.socialbase.appdownloader.depend.IAppDownloadMonitorListener;
import com.ss.android.socialbase.appdownloader.depend.IDownloadAlertDialogBuilder;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

public class AppDownloaderHelper {


    public static void init(final Context mContext) {

        IAppDownloadDepend iAppDownlaodDepend = new IAppDownloadDepend() {
            @Override
            public boolean getAllowNetwork(Context context) {
                // The status is checked on every call, so permission follows the current
                // connection rather than its state at init.
                int status = NetworkStatusPlugin.checkNetworkStatus();
                // 0 means no network connection
                return status != 0;
            }

            @Override
            public boolean getAllowBootReceiver() {
                return true;
            }

            @Override
            public IDownloadAlertDialogBuilder getThemedAlertDlgBuilder(Context context) {
                return null;
            }
        };

        IAppDownloadMonitorListener iAppDownloadMonitorListener = new IAppDownloadMonitorListener() {
            // The empty body means monitor events reported by the library are ignored.
            @Override
            public void onAppDownloadMonitorSend(DownloadInfo downloadInfo, BaseException e, int scene) {
            }
        };


        AppDownloader.getInstance().init(mContext, "app download", iAppDownlaodDepend, new AbsAppDownloadEventHandler(), iAppDownloadMonitorListener);
        AppDownloader.getInstance().setFileProviderAuthority("1555.tangyuan");

    }


}
