// Stands in for the hidden-watermark library's HiddenWartermarkUtils, which no registry serves.
// Its watermark scheme is not rebuilt: it finds no hidden text in any image.
package com.bytedance.sdk.hidden_watermark;

import android.graphics.Bitmap;

public final class HiddenWartermarkUtils {
    private HiddenWartermarkUtils() {
    }

    public static String getHiddenString(Bitmap bitmap) {
        return null;
    }
}
