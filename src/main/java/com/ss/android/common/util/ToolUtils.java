package com.ss.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.util.Set;

/**
 * File helpers of the image cache.
 */
public class ToolUtils {

    public static String getCacheDirPath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    public static void clearDir(String dir) {
        clearDir(dir, null);
    }

    /** Deletes the files under dir, in its folders too, but those whose names are in reserves. */
    public static void clearDir(String dir, Set<String> reserves) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearDir(file.getPath(), reserves);
            } else if (reserves == null || !reserves.contains(file.getName())) {
                file.delete();
            }
        }
    }

    /** The bytes of the files under dir, in its folders too; countDirs adds the folders' own sizes. */
    public static long getDirectorySize(File dir, boolean countDirs) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                size += getDirectorySize(file, countDirs) + (countDirs ? file.length() : 0);
            } else {
                size += file.length();
            }
        }
        return size;
    }

    /** Has the media scanner add the image at path to the gallery. */
    public static void addImageMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /** Colours the status bar with colorRes; darkIcons asks for dark status bar icons (API 23+). */
    public static void trySetStatusBar(Activity activity, Window window, int colorRes, boolean darkIcons) {
        window.setStatusBarColor(activity.getResources().getColor(colorRes));
        if (darkIcons && Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** The package's launcher intent, or null when it has none. */
    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }
}
