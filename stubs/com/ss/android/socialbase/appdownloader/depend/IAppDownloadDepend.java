// Stands in for the app-downloader SDK's depend.IAppDownloadDepend: what the app allows.
package com.ss.android.socialbase.appdownloader.depend;

import android.content.Context;

public interface IAppDownloadDepend {
    boolean getAllowNetwork(Context context);

    boolean getAllowBootReceiver();

    IDownloadAlertDialogBuilder getThemedAlertDlgBuilder(Context context);
}
