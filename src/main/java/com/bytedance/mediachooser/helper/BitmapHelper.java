/*
 * Decodes image files into bitmaps sized near a target, optionally center-cropped to a square and
 * rotated by their EXIF orientation. Both getBitmapFromFile overloads read only the bounds first
 * and pick a sample size from the larger of the width and height ratios. They then decode through
 * safeDecodeBitmapFile, which retries with bigger sample sizes on OutOfMemoryError, crop with
 * getBitmapCropCenter, and rotate last. Bitmaps replaced by a crop or a rotation are recycled.
 */
package com.bytedance.mediachooser.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.mediachooser.album.AlbumHelper;
import com.bytedance.mediachooser.utils.BitmapUtils;
import com.bytedance.mediachooser.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BitmapHelper {
    private static final String TAG = "BitmapHelper";


    //获取图片角度值
    public static int getImageRotation(String path) {
        // Returns the raw EXIF orientation code, not degrees; getBitmapFromFile matches it against
        // 3, 6 and 8. An empty path, a missing tag (parseInt of null throws) or an unreadable file
        // all give 0.
        int ret = 0;
        if(path == null || path.length()== 0) {
            return ret;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            String rotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            ret = Integer.parseInt(rotation);
        } catch (Exception e) {
            Logger.d(TAG, "", e);
        }
        return ret;
    }

    //安全解码图片文件
    public static Bitmap safeDecodeBitmapFile(String filePath, BitmapFactory.Options options) {
        // The given options are changed in place. On OutOfMemoryError inSampleSize is doubled and
        // decoding retried, for at most five attempts. A missing file, or five failures, returns
        // null, and null options start at a sample size of 1.
        Bitmap resultBitmap = null;
        FileInputStream is = null;
        if (options == null) {
            options = new BitmapFactory.Options();
            options.inSampleSize = 1;
        }
        //retry with a doubled sample size on out of memory error
        for (int i = 0; i < 5; i++) {
            try {
                //touch the file before it is decoded
                File file = new File(filePath);
                file.setLastModified(System.currentTimeMillis());
                is = new FileInputStream(file);
                resultBitmap = BitmapFactory.decodeStream(is, null, options);
                break;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // Math.max turns a sample size of 0 into 2, then 4, 8, 16; a start of 3 goes 6,
                // 12, 24, 48.
                options.inSampleSize = Math.max(options.inSampleSize, 1) * 2;
                continue;
            } catch (FileNotFoundException e) {
                break;
            } finally {
                FileUtils.closeStream(is);
            }
        }
        return resultBitmap;
    }

    /**
     * Returns null for an empty path or a missing file. Otherwise it returns an RGB_565 bitmap
     * downsampled toward dstWidth by dstHeight, optionally cropped to a square and rotated
     * upright.
     */
    public static Bitmap getBitmapFromFile(String path, int dstWidth, int dstHeight, boolean rotateBmp, boolean cropCenter) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, decodeOptions);
        float srcWidth = decodeOptions.outWidth;
        float srcHeight = decodeOptions.outHeight;

        float widthRatio = srcWidth / dstWidth;
        float heightRatio = srcHeight / dstHeight;
        // The sample size is the larger ratio rounded to nearest. A 4000x3000 file for 1000x1000
        // gives ratios 4 and 3, so (int)(4 + 0.5) = 4. If neither ratio exceeds 1, no downsampling
        // is set.
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                decodeOptions.inSampleSize = (int) (widthRatio + 0.5f);
            } else {
                decodeOptions.inSampleSize = (int) (heightRatio + 0.5f);
            }
        }
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inInputShareable = true;
        decodeOptions.inPurgeable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap image = safeDecodeBitmapFile(path, decodeOptions);
        // Cropping runs before rotation, so the square is cut from the stored, unrotated pixels.
        if (cropCenter) {
            image = getBitmapCropCenter(image, dstWidth, true);
        }
        if ((image != null) && rotateBmp) {
            Bitmap resultBmp;
            int rotation = getImageRotation(path);
            // Codes 8, 3 and 6 produce a left, 180 and right rotated copy, and the decoded bitmap
            // is then recycled. Any other code, including 0, returns the bitmap as decoded.
            switch (rotation) {
                case 8: // ROTATE_270
                    resultBmp = BitmapUtils.createLeftRotatedBitmap(image, Bitmap.Config.RGB_565);
                    BitmapUtils.recycleBitmap(image);
                    break;

                case 3: // ROTATE_180
                    resultBmp = BitmapUtils.create180RotatedBitmap(image, Bitmap.Config.RGB_565);
                    BitmapUtils.recycleBitmap(image);
                    break;

                case 6: // ROTATE_90
                    resultBmp = BitmapUtils.createRightRotatedBitmap(image, Bitmap.Config.RGB_565);
                    BitmapUtils.recycleBitmap(image);
                    break;

                default:
                    resultBmp = image;
                    break;
            }
            return resultBmp;
        } else {
            return image;
        }
    }

    public static Bitmap getBitmapFromFile(AlbumHelper.MediaInfo mediaInfo, int dstWidth, int dstHeight, boolean rotateBmp, boolean cropCenter) {
        String path;
        if (null == mediaInfo || TextUtils.isEmpty(path = mediaInfo.getShowImagePath())) {
            return null;
        }
        final File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mediaInfo.getShowImagePath(), decodeOptions);
        // Records the file's full size from the bounds pass, before sampling or cropping, so
        // mediaInfo holds the original dimensions, not those of the returned bitmap.
        mediaInfo.setImageWidth(decodeOptions.outWidth);
        mediaInfo.setImageHeight(decodeOptions.outHeight);
        float srcWidth = decodeOptions.outWidth;
        float srcHeight = decodeOptions.outHeight;

        float widthRatio = srcWidth / dstWidth;
        float heightRatio = srcHeight / dstHeight;
        if (widthRatio > 1 || heightRatio > 1) {
            if (widthRatio > heightRatio) {
                decodeOptions.inSampleSize = (int) (widthRatio + 0.5f);
            } else {
                decodeOptions.inSampleSize = (int) (heightRatio + 0.5f);
            }
        }
        decodeOptions.inJustDecodeBounds = false;
        decodeOptions.inInputShareable = true;
        decodeOptions.inPurgeable = true;
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap image = safeDecodeBitmapFile(mediaInfo.getShowImagePath(), decodeOptions);
        if (cropCenter) {
            image = getBitmapCropCenter(image, dstWidth, true);
        }
        if ((image != null) && rotateBmp) {
            Bitmap resultBmp;
            int rotation = getImageRotation(mediaInfo.getShowImagePath());
            switch (rotation) {
                case 8: // ROTATE_270
                    resultBmp = BitmapUtils.createLeftRotatedBitmap(image, Bitmap.Config.RGB_565);
                    BitmapUtils.recycleBitmap(image);
                    break;

                case 3: // ROTATE_180
                    resultBmp = BitmapUtils.create180RotatedBitmap(image, Bitmap.Config.RGB_565);
                    BitmapUtils.recycleBitmap(image);
                    break;

                case 6: // ROTATE_90
                    resultBmp = BitmapUtils.createRightRotatedBitmap(image, Bitmap.Config.RGB_565);
                    BitmapUtils.recycleBitmap(image);
                    break;

                default:
                    resultBmp = image;
                    break;
            }
            return resultBmp;
        } else {
            return image;
        }
    }

    /**
     * A bitmap with an unknown config reports null; ARGB_8888 is used then so createBitmap gets a
     * valid config.
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    //居中裁剪为正方形图片
    public static Bitmap getBitmapCropCenter(Bitmap image, int dstWidth, boolean isRecycleImage) {
        // Null or recycled input is returned as is. An already square bitmap no wider than
        // dstWidth is also returned unchanged and not recycled, so the result may be the input
        // object.
        if (image == null || image.isRecycled()) {
            return image;
        }
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int length = Math.min(srcWidth, srcHeight);
        if (srcWidth == srcHeight && length <= dstWidth) {
            return image;
        }
        // The side is capped at the short edge, so 800x600 with dstWidth 1000 gives a 600 square.
        dstWidth = Math.min(dstWidth, length);
        // The larger factor makes the image cover the square. 800x600 into 300 gives max(0.375,
        // 0.5) = 0.5, a 400x300 drawing.
        float scale = Math.max((float) dstWidth / image.getWidth(), (float) dstWidth / image.getHeight());
        Bitmap dst = Bitmap.createBitmap(dstWidth, dstWidth, getConfig(image));

        int width = Math.round(image.getWidth() * scale);
        int height = Math.round(image.getHeight() * scale);

        // For 400x300 in a 300 square, left = (300 - 400) / 2 = -50 and top = 0, so 50 pixels are
        // cut from each side.
        float left = (dstWidth - width) / 2f;
        float top = (dstWidth - height) / 2f;

        Canvas canvas = new Canvas(dst);
        canvas.translate(left, top);
        canvas.scale(scale, scale);

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(image, 0, 0, paint);

        if (isRecycleImage) {
            image.recycle();
        }
        return dst;
    }
}
