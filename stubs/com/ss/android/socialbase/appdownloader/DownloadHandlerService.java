// Stands in for the app-downloader SDK's DownloadHandlerService: the taps on a download's
// notification. The action button pauses or resumes, "open" installs the APK through the
// FileProvider, and the others remove the notification.
package com.ss.android.socialbase.appdownloader;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.content.FileProvider;

import com.ss.android.socialbase.downloader.model.DownloadTask;

import java.io.File;

public class DownloadHandlerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int id = intent.getIntExtra("extra_click_download_ids", 0);
        DownloadTask task = DownloadTask.find(id);
        String action = String.valueOf(intent.getAction());
        if (action.equals("android.ss.intent.action.DOWNLOAD_CLICK") && task != null) {
            if (task.isRunning()) {
                task.pause();
            } else {
                task.resume();
            }
        } else if (action.equals("android.ss.intent.action.DOWNLOAD_OPEN") && task != null) {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(FileProvider.getUriForFile(this, AppDownloader.getInstance().mFileProviderAuthority,
                    new File(task.getInfo().getTargetFilePath())), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } else {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
