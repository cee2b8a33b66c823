/*
 * Reads the whole stream into memory and reads the picture's size first. It then decodes again
 * with a power-of-two sample size that fits the requested side.
 */
package com.bytedance.article.common.ui.largeimage.factory;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an encoded picture read from a stream.
 */
public class InputStreamBitmapDecoderFactory {
    private final InputStream mInputStream;

    public InputStreamBitmapDecoderFactory(InputStream inputStream) {
        mInputStream = inputStream;
    }

    /**
     * The picture, halved until neither side exceeds maxSide; null when the stream can't be read
     * or decoded.
     */
    public Bitmap decode(int maxSide) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = mInputStream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            // Doubles until the longer side fits; for 4000x3000 with maxSide 1920 the longer side
            // is 4000 at 1, 2000 at 2 and 1000 at 4, so the sample size is 4.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            // The second pass decodes pixels at that sample size.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            return null;
        }
    }
}
