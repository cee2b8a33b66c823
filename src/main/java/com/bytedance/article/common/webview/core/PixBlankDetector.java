package com.bytedance.article.common.webview.core;

import android.graphics.Bitmap;

import com.bytedance.article.common.webview.other.BlankDetectConfig;

/**
 * A page is blank when every pixel of its screenshot has the colour of the first one.
 */
public class PixBlankDetector extends BlankDetector {

    @Override
    public int getDetectType() {
        return BlankDetectConfig.DetectType.PIX.getValue();
    }

    @Override
    public boolean doDetect(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int[] row = new int[width];
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int pixel : row) {
                if (pixel != first) {
                    return false;
                }
            }
        }
        return true;
    }
}
