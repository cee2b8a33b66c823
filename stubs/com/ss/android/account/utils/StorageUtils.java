// Stands in for the account SDK's utils.StorageUtils: the app's cache folders.
package com.ss.android.account.utils;

import android.content.Context;

import java.io.File;

public final class StorageUtils {
    private StorageUtils() {
    }

    /** The named folder in the app's cache directory, made if missing. */
    public static File getIndividualCacheDirectory(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }

    /** The app's cache directory. */
    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }
}
