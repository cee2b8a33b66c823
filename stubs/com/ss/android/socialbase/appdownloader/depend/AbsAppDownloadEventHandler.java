// Stands in for the app-downloader SDK's depend.AbsAppDownloadEventHandler: the default handler of
// download events, which does nothing more.
package com.ss.android.socialbase.appdownloader.depend;

public class AbsAppDownloadEventHandler {
}
