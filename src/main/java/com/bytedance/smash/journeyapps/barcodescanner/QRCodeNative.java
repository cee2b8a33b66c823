/*
 * Java bindings to the native qrcode library, loaded after logging an event when the class is
 * first used; callers treat a 0 handle as failure and free handles with releaseHandle.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.ss.android.common.lib.AppLogNewUtils;

public class QRCodeNative {

    static {
        AppLogNewUtils.onEventV3("libqrcode.so load", null);
        System.loadLibrary("qrcode");
    }
    
    public static native long createEncodeHandle(int ecLevel, int version);

    public static native long createDecodeHandle();

    public static native int releaseHandle(long handle);

    public static native byte[] encode(long handle, String encodeData);

    /**
     * Callers pass the full image as the region with rotation 0.
     */
    public static native byte[] decode(long handle, byte[] data, int format, int dataWidth, int dataHeight,
                                             int rowStride, int left, int top, int width, int height,
                                             int rotation);

}
