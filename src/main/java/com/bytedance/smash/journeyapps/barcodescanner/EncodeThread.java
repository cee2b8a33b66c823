/*
 * Builds a QR code Bitmap on its own thread. encode() clamps the settings, has the native encoder
 * return a square grid of module bytes, lets process() paint each dark module as a solid block on
 * white, then scales that image to the requested side and frees the handle and intermediate
 * bitmap. The callback is invoked from finally with an EncodeResult whose bitmap is null on any
 * failure.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bytedance.article.common.monitor.TLog;

/**
 * 编码线程
 */
public class EncodeThread extends Thread {

    private static final String TAG = "EncodeThread";

    private final int MAX_SIDE_LENGTH = 5000;
    private final int MIN_SIDE_LENGTH = 21;
    private String mContent;
    private EncodeCallback mCallback;
    private int mSideLength;
    private int mECLevel;
    private int mVersion;

    public EncodeThread(String content, int sideLength, int ecLevel, int version, EncodeCallback callback) {
        mContent = content;
        mECLevel = ecLevel;
        mCallback = callback;
        mSideLength = sideLength;
        mVersion = version;
    }

    @Override
    public void run() {
        super.run();
        encode();
    }

    private void callback(Bitmap bitmap) {
        if (mCallback != null) {
            EncodeResult result = new EncodeResult(bitmap);
            mCallback.onEncodeResult(result);
        }
    }

    private Bitmap process(byte[] array) {
        if (array == null) {
            TLog.e(TAG, "[encode] data is null");
            return null;
        }
        // Treats the native output as an edge-by-edge grid of modules, one byte each with 1
        // meaning dark; an edge outside 21 to 5000 means nothing is drawn.
        int expect = (int) Math.sqrt(array.length);
        int edge = checkBoundary(expect, MAX_SIDE_LENGTH, MIN_SIDE_LENGTH);

        if (edge != expect) {
            TLog.e(TAG, "[process] data is error");
            return null;
        }

        int width = mSideLength;
        float ratio = (float) width / edge;
        int maxMicro = (int) Math.ceil(ratio);
        // The module size is side/edge, kept between 1 and ceil(side/edge). Side 300, edge 25
        // gives 12 and a 300-pixel image; side 21, edge 25 gives 0, raised to 1, a 25-pixel image
        // that encode() later scales down.
        int micro = checkBoundary(width / edge, maxMicro, 1);
        width = micro * edge;
        int height = width;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffffffff);
        for (int y = 0; y < edge; y++) {
            int offset = y * edge;
            int start = y * micro;
            for (int x = 0; x < edge; x++) {
                if ((int) array[offset + x] == 1) {
                    int innerX = x * micro;
                    for (int a = 0; a < micro; a++) {
                        int pixelY = start + a;
                        for (int b = 0; b < micro; b++) {
                            int pixelX = innerX + b;
                            bitmap.setPixel(pixelX, pixelY, 0xff000000);
                        }
                    }
                }
            }
        }

        return bitmap;
    }

    private void encode() {
        long handle = 0L;
        Bitmap temp = null;
        Bitmap bitmap = null;

        // Out-of-range settings are clamped instead of rejected: error level 0 to 3, version 1 to
        // 40, side 21 to 5000 pixels.
        mECLevel = checkBoundary(mECLevel, 3, 0);
        mVersion = checkBoundary(mVersion, 40, 1);
        mSideLength = checkBoundary(mSideLength, MAX_SIDE_LENGTH, MIN_SIDE_LENGTH);

        try {
            handle = QRCodeNative.createEncodeHandle(mECLevel, mVersion);
            byte[] data = QRCodeNative.encode(handle, mContent);
            temp = process(data);
            if (temp == null) {
                TLog.e(TAG, "[encode] tempBitmap is null");
                return;
            }
            // Scales the drawn grid, whose side is a multiple of the module size, to about
            // mSideLength.
            float widthRatio = (float) mSideLength / temp.getWidth();
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(widthRatio, widthRatio);
            bitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), scaleMatrix, true);
        } catch (Throwable e) {
            TLog.e(TAG, "[encode] " + e.toString());
        } finally {
            if (handle != 0L) {
                QRCodeNative.releaseHandle(handle);
            }
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
            // Runs even after the early return or a thrown error, so the callback always gets a
            // result, with a null bitmap meaning failure.
            callback(bitmap);
        }
    }

    private int checkBoundary(int target, int max, int min) {
        if (target > max) {
            target = max;
        } else if (target < min) {
            target = min;
        }
        return target;
    }

}
