/*
 * Judges a snapshot blank when it compresses well as WEBP: a plain, nearly uniform image shrinks
 * to few bytes. It compares the compressed size divided by the raw byte count with a configured
 * threshold.
 */
package com.bytedance.article.common.webview.core;

import android.graphics.Bitmap;

import com.bytedance.article.common.webview.module.BlankDetectWebViewModule;
import com.bytedance.article.common.webview.other.BlankDetectConfig;
import com.bytedance.article.common.webview.utils.BlankLogger;

import java.io.ByteArrayOutputStream;

class CompressBlankDetector extends BlankDetector {
    private static final String TAG = "CompressBlankDetector";

    @Override
    public int getDetectType() {
        return BlankDetectConfig.DetectType.COMPRESS.getValue();
    }

    @Override
    public boolean doDetect(Bitmap bitmap) {

        final int byteCount = bitmap.getByteCount();
        // The initial buffer holds half the raw size and grows as needed.
        final ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream(byteCount/2);
        bitmap.compress(
                Bitmap.CompressFormat.WEBP,
                BlankDetectWebViewModule.inst().getConfig().safeGetCompressQuality(),
                arrayOutputStream
        );
        // Example: 4,000,000 raw bytes compressed to 40,000 give a ratio of 0.01; with a threshold
        // of 0.05 the bitmap counts as blank.
        final double ratio = (double) arrayOutputStream.size() / byteCount;
        final double threshold = BlankDetectWebViewModule.inst().getConfig().safeGetCompressRatio();
        if (BlankLogger.log()) {
            BlankLogger.i(TAG, "CompressBlankDetector detect result ratio : " + ratio + " , threshold is : " + threshold);
        }
        return ratio < threshold;
    }

}
