/*
 * Groups the app's image helpers: converting ImageInfo to cached Image models, binding images to
 * AsyncImageView, and decoding, shrinking, cropping and combining bitmaps from files. The static
 * initializer fetches the application context, image manager and network monitor once. It enables
 * ImageLoadMonitor only when the UI service reports a positive threshold. bindImage loads the
 * remote Image unless the network is off and a cached file exists, and with monitoring on it
 * schedules a delayed check and wraps the listener.
 */
package com.bytedance.article.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.StateSet;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.services.app.common.context.api.AppCommonContext;
import com.facebook.drawee.controller.BaseControllerListener;
import com.ss.android.common.util.NetworkStatusMonitor;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.FrescoUtils;
import com.ss.android.image.Image;
import com.ss.android.image.model.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Application 端与图片相关的方法
 * @see com.ss.android.image.BaseImageManager
 */
public class ImageUtils {
    private static Context applicationContext = null;
    private static BaseImageManager mImageManager;
    private static NetworkStatusMonitor mNetworkStatusMonitor;

    private static ImageLoadMonitor sImageLoadMonitor;
    /**
     * Zero, the default, or a negative value disables load monitoring; a positive value is the
     * check delay in milliseconds.
     */
    private static int sImageLoadMonitorThreshold;

    static {
        applicationContext = ServiceManager.getService(AppCommonContext.class).getContext();
        IUIViewModuleService uiViewService = ServiceManager.getService(IUIViewModuleService.class);
        // Without the UI service the threshold stays 0 and no monitor is created.
        if (null != uiViewService) {
            sImageLoadMonitorThreshold = uiViewService.getImageLoadMonitorThreshold();

            if (sImageLoadMonitorThreshold > 0) {
                sImageLoadMonitor = ImageLoadMonitor.instance();
            }
        }
        mImageManager = BaseImageManager.getInstance(applicationContext);
        mNetworkStatusMonitor = NetworkStatusMonitor.getIns(applicationContext);
    }

    /**
     * Memoizes the converted Image on the ImageInfo itself, so repeated calls return the same
     * object; a null info gives null.
     */
    public static Image convert(ImageInfo info) {
        if (info == null) {
            return null;
        }
        if (info.mImage != null) {
            return info.mImage;
        }
        info.mImage = ImageInfo.createImage(info);
        return info.mImage;
    }

    /**
     * Requests at most one download: the first URL in url_list that Fresco has not yet downloaded.
     * If every URL is already downloaded or the list is null, nothing happens.
     */
    public static void downloadFromImageInfo(ImageInfo imageInfo, Context context) {
        if(null != imageInfo) {
            Image image = ImageUtils.convert(imageInfo);
            if (null != image.url_list) {
                for (int i = 0; i < image.url_list.size(); i++) {
                    String url = image.url_list.get(i).url;
                    if (!FrescoUtils.isImageDownloaded(Uri.parse(url))) {
                        FrescoUtils.downLoadImage(Uri.parse(url));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Keeps input order and skips null conversions, so the result can be shorter than the input; a
     * null list gives null.
     */
    public static List<Image> convertList(List<ImageInfo> list) {
        if (list == null) {
            return null;
        }
        List<Image> images = new ArrayList<Image>(list.size());
        for (ImageInfo imageInfo : list) {
            Image image = convert(imageInfo);
            if (image == null) {
                continue;
            }
            images.add(image);
        }
        return images;
    }

    public static void bindImage(AsyncImageView image, ImageInfo imageInfo) {
        ImageUtils.bindImage(image, imageInfo, null);
    }

    // 无网络且有本地缓存时使用本地文件
    public static void bindImage(AsyncImageView image, ImageInfo imageInfo, BaseControllerListener controllerListener) {
        if (image == null || imageInfo == null) {
            return;
        }

        Image loadImage;

        // The cached file is used only when the network is off and hasLocalCache found a file;
        // otherwise the remote Image is loaded even offline.
        if (mNetworkStatusMonitor.isNetworkOn() || !hasLocalCache(imageInfo)) {
            loadImage = ImageUtils.convert(imageInfo);
        } else {
            String imagePath = mImageManager.getImagePath(imageInfo.mKey);
            if (!StringUtils.isEmpty(imagePath) && !new File(imagePath).isFile()) {
                imagePath = mImageManager.getInternalImagePath(imageInfo.mKey);
            }
            if (StringUtils.isEmpty(imagePath)) {
                return;
            } else {
                if (imagePath.startsWith("/")) {
                    imagePath = "file://" + imagePath;
                }
                loadImage = new Image(imagePath, 0);
            }
        }

        if (loadImage == null) {
            return;
        }

        int threshold = sImageLoadMonitorThreshold;
        // The check is scheduled first, then the caller's listener (possibly null) is wrapped so
        // onFinalImageSet records the loaded info the check compares against.
        if (threshold > 0 && sImageLoadMonitor != null) {
            sImageLoadMonitor.monitorImageLoad(image, imageInfo, threshold);
            controllerListener = new ImageLoadMonitor.MonitorControllerListener<>(controllerListener, image, imageInfo);
        }

        image.setImage(loadImage, controllerListener);
    }

    /**
     * True only for a non-empty key whose external cache path, or failing that the internal one,
     * is a regular file; an empty external path returns false without trying the internal one.
     */
    private static boolean hasLocalCache(ImageInfo imageInfo) {
        if (imageInfo == null) {
            return false;
        }

        String key = imageInfo.mKey;

        if (StringUtils.isEmpty(key)) {
            return false;
        }

        String imagePath = mImageManager.getImagePath(key);
        if (StringUtils.isEmpty(imagePath)) {
            return false;
        }
        File imageFile = new File(imagePath);
        boolean ret = imageFile.isFile();

        if (!ret) {
            imagePath = mImageManager.getInternalImagePath(key);
            imageFile = new File(imagePath);
            ret = imageFile.isFile();
        }

        return ret;
    }

    /**
     * Decodes a file scaled to fit maxWidth by maxHeight with its aspect ratio kept, then applies
     * EXIF rotation. Example: 4000x3000 into a 1000x1000 box has ratio 1.33 above 1, so the target
     * is 1000x750, the sample size is 4, and the decode is already 1000x750. Returns null when the
     * full decode fails.
     */
    public static Bitmap compressImage(String filePath, float maxWidth, float maxHeight) throws Throwable {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap scaledBitmap = BitmapFactory.decodeFile(filePath, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        recycleBitmap(scaledBitmap);

        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Images inside the box keep their size; otherwise the side that overflows relatively more
        // is pinned to the box and the other scales by the same factor.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }

        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);

        options.inJustDecodeBounds = false;

        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        scaledBitmap = BitmapFactory.decodeFile(filePath, options);

        if (scaledBitmap == null) {
            return null;
        }

        // This matrix scales the sampled decode about the target's centre to the target size, and
        // the draw offset centres it there.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Bitmap bmp = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        if (bmp == null) {
            return null;
        }

        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(scaledBitmap, middleX - scaledBitmap.getWidth() / 2, middleY
                - scaledBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        recycleBitmap(scaledBitmap);

        // check the rotation of the image and display it properly
        ExifInterface exif;
        try {
            exif = new ExifInterface(filePath);

            // Orientations 6, 3 and 8 rotate by 90, 180 and 270 degrees; any other value,
            // including the default 0, leaves the bitmap as is.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Matrix matrix = new Matrix();
            boolean needMatrix = false;
            if (orientation == 6) {
                matrix.postRotate(90);
                needMatrix = true;
            } else if (orientation == 3) {
                matrix.postRotate(180);
                needMatrix = true;
            } else if (orientation == 8) {
                matrix.postRotate(270);
                needMatrix = true;
            }
            if (needMatrix) {
                scaledBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
                // createBitmap may return its source unchanged, so the source is recycled only
                // when a new bitmap came back.
                if (scaledBitmap != bmp) {
                    recycleBitmap(bmp);
                }
                return scaledBitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        scaledBitmap = bmp;
        return scaledBitmap;

    }

    /**
     * Takes the smaller of the rounded height and width ratios, then raises it until the sampled
     * pixel count is at most twice the requested count. Example: 3000x3000 for 1000x400 gives
     * ratios 8 and 3, so 3; 9,000,000/9 exceeds the 800,000 cap, so it becomes 4. A source no
     * larger than the request gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        float totalPixels = width * height;

        float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    public final static void recycleBitmap(Bitmap bitmap) {

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

    }

    /**
     * A null path or a zero-length file, which includes a missing one, gives null; with inScaled
     * off the pixels keep their stored size.
     */
    public static Bitmap buildBitmap(File path) {
        if (path == null || path.length() == 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inDensity = 480;
        options.inTargetDensity = (int) (160.0F * applicationContext.getResources().getDisplayMetrics().density);
        return BitmapFactory.decodeFile(path.getAbsolutePath(), options);
    }

    public static Drawable buildDrawable(File path) {
        Resources res = applicationContext.getResources();
        Bitmap bitmap = buildBitmap(path);
        return bitmap != null ? new BitmapDrawable(res, bitmap) : null;
    }

    /**
     * Decodes with scaling from 480 to 160 times the display density (density 2.0 gives 320, a 2/3
     * scale), then crops. If both sides are too large, the bottom-left region is kept: 600x800
     * into 400x500 keeps y 300 to 800. Too wide only keeps the left columns, too tall only the
     * bottom rows; exceptions give null.
     */
    public static Bitmap buildBitmap(File path, int width, int height) {
        if (path == null || path.length() == 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 480;
        options.inTargetDensity = (int) (160.0F * applicationContext.getResources().getDisplayMetrics().density);
        Bitmap bm = BitmapFactory.decodeFile(path.getAbsolutePath(), options);
        if (bm == null)
            return null;
        try {
            if (bm.getWidth() > width && bm.getHeight() > height)
                bm = Bitmap.createBitmap(bm, 0, bm.getHeight() - height, width, height);
            else if (bm.getWidth() > width)
                bm = Bitmap.createBitmap(bm, 0, 0, width, bm.getHeight());
            else if (bm.getHeight() > height)
                bm = Bitmap.createBitmap(bm, 0, bm.getHeight()
              - height, bm.getWidth(), height);
          return bm;
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable buildDrawable(File path, int width, int height) {
        Bitmap bitmap = buildBitmap(path, width, height);
        Resources res = applicationContext.getResources();
        return bitmap != null ? new BitmapDrawable(res, bitmap) : null;
    }

    /**
     * Null unless both files are non-empty and decode; path1's drawable is used for two states and
     * path0's for all others through the wildcard, added last because a state list takes its first
     * match.
     */
    public static Drawable buildStatefulDrawable(File path0, File path1) {
        if (path0 == null || path0.length() == 0 || path1 == null || path1.length() == 0)
            return null;
        Drawable d0 = buildDrawable(path0);
        Drawable d1 = buildDrawable(path1);
        if (d0 == null || d1 == null)
            return null;
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { 16842913 }, d1);
        stateList.addState(new int[] { 16842919 }, d1);
        stateList.addState(StateSet.WILD_CARD, d0);
        return stateList;
    }

    /**
     * Null unless both drawables are given; the wildcard entry, added last, makes d0 the fallback.
     */
    public static Drawable buildStatefulDrawable2(Drawable d0, Drawable d1) {
        if (d0 == null || d1 == null)
            return null;
        StateListDrawable stateList = new StateListDrawable();
        stateList.addState(new int[] { 16842913 }, d1);
        stateList.addState(new int[] { 16842919 }, d0);
        stateList.addState(StateSet.WILD_CARD, d0);
        return stateList;
    }

}
