// Stands in for the base utility library's BitmapUtils: decodes an image file, subsampled to about
// the wanted size.
package com.bytedance.common.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    public static Bitmap getBitmapFromSD(String path, int wantedWidth, int wantedHeight) {
        return getBitmapFromSD(path, wantedWidth, wantedHeight, null);
    }

    /** Null when path is no decodable file; the sample size keeps both sides at the wanted size or more. */
    public static Bitmap getBitmapFromSD(String path, int wantedWidth, int wantedHeight, Bitmap.Config config) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (wantedWidth > 0 && wantedHeight > 0
                && options.outWidth / (sample * 2) >= wantedWidth && options.outHeight / (sample * 2) >= wantedHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        if (config != null) {
            options.inPreferredConfig = config;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
