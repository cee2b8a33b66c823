/*
 * Rotates bitmaps by quarter and half turns into a wanted config, and recycles bitmaps without
 * failing on null.
 */
package com.bytedance.mediachooser.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    /**
     * The bitmap turned 90 degrees counter-clockwise, in the given config.
     */
    public static Bitmap createLeftRotatedBitmap(Bitmap src, Bitmap.Config config) {
        return rotate(src, 270, config);
    }

    public static Bitmap createRightRotatedBitmap(Bitmap src, Bitmap.Config config) {
        // A quarter turn clockwise, since postRotate turns positive angles clockwise on screen.
        return rotate(src, 90, config);
    }

    public static Bitmap create180RotatedBitmap(Bitmap src, Bitmap.Config config) {
        return rotate(src, 180, config);
    }

    private static Bitmap rotate(Bitmap src, int degrees, Bitmap.Config config) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the result; for 90 and 270 degrees the width and height swap.
        Bitmap rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // A copy is made only when the rotated bitmap's config differs from the one asked for.
        return rotated.getConfig() == config ? rotated : rotated.copy(config, false);
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            // Does nothing for null or for a bitmap already recycled.
            bitmap.recycle();
        }
    }
}
