/*
 * Base for bitmap blank checks; getDetectorByType maps the configured detect type to a subclass.
 */
package com.bytedance.article.common.webview.core;

import android.graphics.Bitmap;

import com.bytedance.article.common.webview.other.BlankDetectConfig;

abstract class BlankDetector {

    public abstract boolean doDetect(Bitmap bitmap);

    public abstract int getDetectType();

    /**
     * Only PIX and COMPRESS are accepted; any other value throws.
     */
    static BlankDetector getDetectorByType(BlankDetectConfig.DetectType type) {
        if (type == BlankDetectConfig.DetectType.PIX) {
            return new PixBlankDetector();
        }
        else if(type == BlankDetectConfig.DetectType.COMPRESS){
            return new CompressBlankDetector();
        }
        else {
            throw new IllegalArgumentException("unknown detect type");
        }
    }

}
