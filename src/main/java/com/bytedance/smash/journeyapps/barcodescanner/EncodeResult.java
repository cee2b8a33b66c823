/*
 * Wraps the bitmap an encode produces; success means only that the bitmap is non-null.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.graphics.Bitmap;

public class EncodeResult {

    private Bitmap mBitmap;

    public EncodeResult(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public boolean isSuccess() {
        return mBitmap != null;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

}
