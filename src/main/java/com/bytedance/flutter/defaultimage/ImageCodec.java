/*
 * Abstract decoder contract: intCodec prepares it and reports success, and getFrame returns a
 * frame bitmap by index.
 */
package com.bytedance.flutter.defaultimage;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class ImageCodec {

    /*
       return true ,if init success
     */
    abstract boolean intCodec(Context context);

    abstract Bitmap getFrame(int index);
}
