package com.bytedance.ug.sdk.share.impl.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class FileUtils {

    /**
     * The image at path, or null when it can't be decoded.
     */
    public static Bitmap getBitmapFromSD(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Where the SDK keeps the files it shares: the external cache folder, which other apps can be
     * given, else the internal one.
     */
    public static File getShareDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
