// Stands in for the app-downloader SDK's AppDownloadUtils: file names, installed-APK checks and
// notification helpers of app downloads.
package com.ss.android.socialbase.appdownloader;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.Locale;

public final class AppDownloadUtils {
    private static final String CHANNEL_ID = "appdownloader";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    private AppDownloadUtils() {
    }

    /** The name given, else the URL's last path segment (".apk" added for an APK). */
    public static String getValidName(String url, String name, String mimeType) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        String segment = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
            segment = "download";
        }
        return APK_MIME_TYPE.equals(mimeType) && !segment.endsWith(".apk") ? segment + ".apk" : segment;
    }

    /** Whether the APK's package is installed at its version or a newer one. */
    public static boolean isApkInstalled(Context context, String savePath, String fileName) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo apk = packageManager.getPackageArchiveInfo(new File(savePath, fileName).getPath(), 0);
        if (apk == null) {
            return false;
        }
        try {
            return packageManager.getPackageInfo(apk.packageName, 0).versionCode >= apk.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The downloads' notification channel, made if missing. */
    public static String getNotificationChannelId(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = AppDownloader.getInstance().mNotificationChannelName;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, name != null ? name : CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
        }
        return CHANNEL_ID;
    }

    /**
     * 0 no notification (preparing, cancelled), 1 downloading, 2 paused, 3 finished (succeeded -3
     * or failed -1).
     */
    public static int getNotificationType(int status) {
        switch (status) {
            case 4:
                return 1;
            case -2:
                return 2;
            case -1:
            case -3:
                return 3;
            default:
                return 0;
        }
    }

    public static boolean isMaterialNotification(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static String bytesToHuman(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        int unit = (63 - Long.numberOfLeadingZeros(bytes)) / 10;
        return String.format(Locale.US, "%.1f%sB", bytes / (double) (1L << unit * 10), "KMGTPE".charAt(unit - 1));
    }

    /** Whether the task's extra JSON marks the app as bound ("bind_app"). */
    public static boolean isBindApp(String extra) {
        if (TextUtils.isEmpty(extra)) {
            return false;
        }
        try {
            return new JSONObject(extra).optBoolean("bind_app");
        } catch (JSONException e) {
            return false;
        }
    }
}
