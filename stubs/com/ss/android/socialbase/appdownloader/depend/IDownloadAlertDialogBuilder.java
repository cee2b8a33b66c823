// Stands in for the app-downloader SDK's depend.IDownloadAlertDialogBuilder: the app's dialog
// builder, which the app does not give.
package com.ss.android.socialbase.appdownloader.depend;

public interface IDownloadAlertDialogBuilder {
}
