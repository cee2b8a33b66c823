/*
 * Decodes a barcode from a caller's Bitmap or an image file on its own thread and passes a Result
 * to BarcodeCallback. run() has process() turn the image into RGBA bytes wrapped in SourceData,
 * opens a native decode handle, calls decode() and releases the handle. File images are first read
 * downsampled via pathToBitmap() and calculateInSampleSize(); if that decode fails, decode() sets
 * mIsFullSize and reruns run() so the file is reread at full size. Failed stages yield
 * ResultParser.parseResult(null) rather than an exception.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bytedance.article.common.monitor.TLog;

import java.nio.ByteBuffer;

/**
 * 解码线程，参数为(图片)Bitmap或(图片)local path时
 */
public class DecoderThread extends Thread {

    private static final String TAG = "DecoderThread";

    private BarcodeCallback mCallback;
    /**
     * Cleared by process() after its copy is made, so a rerun of run() can only work from
     * mImagePath.
     */
    private Bitmap mBitmap;
    private String mImagePath;
    /**
     * Once true, pathToBitmap() stops downsampling and decode() stops retrying; set by that retry
     * or for files over 49 million pixels.
     */
    private boolean mIsFullSize;

    public DecoderThread(Bitmap bitmap, BarcodeCallback callback) {
        mBitmap = bitmap;
        mCallback = callback;
    }

    public DecoderThread(String imagePath, BarcodeCallback callback) {
        mImagePath = imagePath;
        mCallback = callback;
    }

    @Override
    public void run() {
        TLog.i(TAG, "[run]");
        QrCodeMonitor.reportStepTime(1);

        SourceData sourceData = process();

        if (sourceData == null) {
            if (mCallback != null) {
                mCallback.barcodeResult(ResultParser.parseResult(null));
            }
            TLog.e(TAG, "[run] sourceData is null");
            return;
        }

        // 0 means no handle was created; one retry follows a monitor report.
        long handle = QRCodeNative.createDecodeHandle();
        if (handle == 0L) {
            TLog.e(TAG, "[run] sdk init error");
            QrCodeMonitor.reportMonitor(null, -1, 1000, 2);
            handle = QRCodeNative.createDecodeHandle();
            if (handle == 0L) {
                if (mCallback != null) {
                    mCallback.barcodeResult(ResultParser.parseResult(null));
                    return;
                }
            }
        }

        // A full-size retry inside decode() opens and releases its own handle before this one is
        // released.
        decode(handle, sourceData);
        QRCodeNative.releaseHandle(handle);
    }

    private void decode(long handle, SourceData sourceData) {
        TLog.i(TAG, "[decode]");
        int format = sourceData.getFormat();
        byte[] data = sourceData.getData();

        if (data == null) {
            if (mCallback != null) {
                mCallback.barcodeResult(ResultParser.parseResult(null));
            }
            TLog.e(TAG, "[decode] data is null");
            return;
        }

        int left = 0;
        int top = 0;
        int width = sourceData.getWidth();
        int height = sourceData.getHeight();
        // Four bytes per pixel, as in the ARGB_8888 copy; a 100x50 image gives stride 400 and
        // needs 20000 bytes.
        int rowStride = width * 4;
        int dataLength = height * rowStride;
        int dataWidth = width;
        int dataHeight = height;
        Result result = null;
        // A buffer shorter than this skips the native call.
        if (dataLength > data.length) {
            TLog.e(TAG, "[decode] data is bad");
        } else {
            try {
                QrCodeMonitor.reportStepTime(2);
                byte[] resultArray = QRCodeNative.decode(handle, data, format, dataWidth, dataHeight, rowStride, left, top, width, height, 0);
                if (ResultParser.isSuccess(resultArray)) {
                    result = ResultParser.parseResult(resultArray);
                } else {
                    result = ResultParser.parseResult(null);
                }
                // Only file input retries, and only once: the nested run() rereads the file
                // unsampled and sends the callback, so this pass returns before reporting.
                if (mImagePath != null && !result.isSuccess() && !mIsFullSize) {
                    TLog.i(TAG, "[decode] full size decode again");
                    mIsFullSize = true;
                    run();
                    return;
                }
            } catch (Exception e) {
                TLog.e(TAG, e.toString());
                QrCodeMonitor.reportMonitor(null, -1, 1002, 2);
                e.printStackTrace();
            }
        }
        // Null here after a short buffer or a thrown exception.
        if (result == null) {
            result = ResultParser.parseResult(null);
        }

        QrCodeMonitor.ImageInfo imageInfo = new QrCodeMonitor.ImageInfo();

        imageInfo.codeType = result.getCodeType();
        imageInfo.mHeight = height;
        imageInfo.mWidth = width;

        QrCodeMonitor.reportStepTime(3);
        QrCodeMonitor.reportMonitor(imageInfo, result.isSuccess() ? 0 : 1, -1, 2);

        if (mCallback != null) {
            mCallback.barcodeResult(result);
        }
    }

    private SourceData process() {
        TLog.i(TAG, "[process]");
        try {
            Bitmap bitmap = null;
            if (mBitmap == null) {
                if (mImagePath == null) {
                    TLog.e(TAG, "[process] bitmap and imagePath both null");
                    return null;
                }
                bitmap = pathToBitmap(mImagePath);
            } else {
                // An ARGB_8888 copy keeps the four-byte stride decode() assumes, and recycle()
                // below frees this copy instead of the caller's Bitmap.
                bitmap = mBitmap.copy(Bitmap.Config.ARGB_8888, false); //MUST COPY
            }
            if (bitmap == null || bitmap.isRecycled()) {
                TLog.e(TAG, "[process] bitmap is null or recycled");
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // RGBA
            int format = 1;
            // A zero-byte bitmap gives null data, which decode() reports as a failure.
            byte[] data = bitmap2RGBA(bitmap);

            bitmap.recycle();
            if (mBitmap != null) {
                mBitmap = null;
            }

            return new SourceData(data, width, height, format);
        } catch (Exception e) {
            TLog.e(TAG, e.toString());
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap pathToBitmap(String path) {
        TLog.i(TAG, "[pathToBitmap]");
        try {
            // Rejected only when both the suffix check and the format probe fail.
            if (!Util.judgeImageBySuffix(path) && Util.getImageFormat(path) == -1) {
                TLog.e(TAG, "[pathToBitmap] imagePath is bad");
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Reads only the dimensions, allocating no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int width = options.outWidth;
            int height = options.outHeight;

            // Long math avoids int overflow; above 49,000,000 pixels the read targets a sixth of
            // each side and is flagged full size, blocking the later sampling and retry.
            if ((long) width * height * 4 > 49000000L * 4) {
                mIsFullSize = true;
                options.inSampleSize = calculateInSampleSize(options, width / 6, height / 6);
                TLog.w(TAG, "[pathToBitmap] the image is too big");
            }

            if (!mIsFullSize) {
                // Both sides over 400 shrink the first read to a quarter per side past 2500, else
                // a half; 3000x3000 targets 750x750, giving 4.
                if (width > 400 && height > 400) {
                    if (width > 2500 && height > 2500) {
                        options.inSampleSize = calculateInSampleSize(options, width / 4, height / 4);
                    } else {
                        options.inSampleSize = calculateInSampleSize(options, width / 2, height / 2);
                    }
                    TLog.i(TAG, "[pathToBitmap] options.inSampleSize = " + options.inSampleSize);
                }
            }

            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            TLog.e(TAG, "[pathToBitmap] exception: " + e.toString());
        }
        return null;
    }

    private byte[] bitmap2RGBA(Bitmap bitmap) {
        TLog.i(TAG, "[bitmap2RGBA]");
        if (bitmap == null) {
            TLog.e(TAG, "[bitmap2RGBA] bitmap is null");
            return null;
        }

        int size = bitmap.getByteCount();
        TLog.i(TAG, "[bitmap2RGBA] bitmap bytes: " + size);
        if (size == 0) {
            return null;
        }

        TLog.i(TAG, "[bitmap2RGBA]  width: " + bitmap.getWidth() + "  height: " + bitmap.getHeight());

        ByteBuffer buffer = ByteBuffer.allocate(size);
        bitmap.copyPixelsToBuffer(buffer);
        return buffer.array();
    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until sampled
     * pixels are at most twice reqWidth*reqHeight. For 1000x800 aiming at 300x300, both ratios
     * round to 3 and 800000/9 is about 88889, under 180000, so 3 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        float totalPixels = width * height;
        float maxReadablePixels = reqWidth * reqHeight * 2;// read at most twice the requested pixel count

        while (totalPixels / (inSampleSize * inSampleSize) > maxReadablePixels) {
            inSampleSize++;
        }
        return inSampleSize;
    }
}
