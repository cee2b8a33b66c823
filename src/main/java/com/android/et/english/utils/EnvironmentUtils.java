package com.android.et.english.utils;

import android.content.Context;

import java.io.File;

/**
 * Storage paths.
 */
public class EnvironmentUtils {

    /**
     * The app's external cache dir, or its internal one when external storage is absent, ending
     * with a separator so that callers can append a name.
     */
    public static String getSDCardCachePath(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
