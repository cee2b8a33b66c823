/*
 * Static helpers around the android.hardware.Camera API for a capture screen: choosing 4:3 picture
 * and preview sizes, enabling continuous focus, computing display orientation, mapping a touch to
 * a focus area and opening cameras. For storing a capture, saveBitmap2File writes the JPEG bytes,
 * saveExif stamps the orientation tag into that file and insertPicToDB registers it in the
 * MediaStore. None of these three calls the others, and the helpers share only constants.
 */
package com.bytedance.mediachooser.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Surface;

import com.bytedance.common.utility.Logger;
import com.bytedance.mediachooser.recorder.BaseCamera;
import com.bytedance.mediachooser.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class CameraHelper {
    /**
     * Camera sizes are compared as width / height, so the filters keep entries where that ratio
     * equals 4 / 3.
     */
    public static final int PIC_RATIO_WIDTH = 3;
    public static final int PIC_RATIO_HEIGHT = 4;
    private static final String TAG = "CameraHelper";

    //获取照片最大的分辨率
    private static Size getDefaultPictureSize(Parameters parameters) {
        // Returns the largest supported picture size whose float width / height is exactly 4 / 3,
        // such as 4000x3000 or 1600x1200. Returns null if none matches; sizes that are only close
        // to 4:3 are rejected.
        List<Size> list = parameters.getSupportedPictureSizes();
        List<Size> listPic = new ArrayList<Size>();
        for (Size current : list) {
            if (Math.abs(PIC_RATIO_HEIGHT / (float) PIC_RATIO_WIDTH - current.width / (float) current.height) == 0) {
                listPic.add(current);
            }
        }
        Size largestSize = null;
        int numListPic = listPic.size();
        if (numListPic > 0) {
            Collections.sort(listPic, new ResolutionComparator());
            largestSize = listPic.get(0);
        }
        return largestSize;
    }

    //获取预览最大分辨率
    public static Size getPreViewSize(Parameters parameters) {
        // Same exact 4:3 filter and largest-first pick, applied to preview sizes; null when none
        // match.
        List<Size> list = parameters.getSupportedPreviewSizes();
        List<Size> listPic = new ArrayList<Size>();
        for (Size current : list) {
            if (Math.abs(PIC_RATIO_HEIGHT / (float) PIC_RATIO_WIDTH - current.width / (float) current.height) == 0) {
                listPic.add(current);
            }
        }
        Size largestSize = null;
        int numListPic = listPic.size();
        if (numListPic > 0) {
            Collections.sort(listPic, new ResolutionComparator());
            largestSize = listPic.get(0);
        }
        return largestSize;
    }

    //设置拍照时连续自动对焦
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setPhotoContinuousFocus(Parameters parameters) {
        //android 版本4.0以上才能设置拍照连续对焦
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // When continuous-picture focus is not offered, the focus mode is left as it was; only
            // this Parameters object is edited.
            List<String> FocusModes = parameters.getSupportedFocusModes();
            if ((FocusModes != null) && FocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
        }
    }

    //设置拍视频时连续自动对焦
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setVideoContinuousFocus(Parameters parameters) {
        //android 版本4.0以上才能设置视频连续对焦
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            List<String> FocusModes = parameters.getSupportedFocusModes();
            if ((FocusModes != null) && FocusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
    }

    //是否前置摄像头
    public static boolean isCameraFacingFront(int cameraId) {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == CameraInfo.CAMERA_FACING_FRONT;
    }

    //适配不同设备上的显示角度
    public static int determineDisplayOrientation(Activity activity, int cameraId, int rotation) {
        // rotation is the display rotation in degrees, or -1 to read it from the activity's
        // window. A back camera at sensor orientation 90 and rotation 0 gives (90 - 0 + 360) % 360
        // = 90. A front camera at 270 gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
        int displayOrientation = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            int degrees = rotation;
            if (rotation == -1) {
                degrees = getRotationAngle(activity);
            }
            int result;
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                result = (cameraInfo.orientation + degrees) % 360;
                displayOrientation = (360 - result) % 360;
            } else {
                displayOrientation = (cameraInfo.orientation - degrees + 360) % 360;
            }
        }
        // 0 and 180 are exchanged while 90 and 270 pass through, so a back camera at 90 with the
        // display at 90 computes 0 and returns 180. On API 8 and below the formula is skipped and
        // 180 is returned.
        if (0 == displayOrientation) {
            displayOrientation = 180;
        } else if (180 == displayOrientation) {
            displayOrientation = 0;
        }
        return displayOrientation;
    }

    //for recorder
    public static int determineDisplayOrientationForVideo(int cameraId) {
        // Uses only the sensor orientation and ignores display rotation: a back camera at 90 gives
        // 90, and a front camera at 270 gives (360 - 270) % 360 = 90. The same 0/180 exchange
        // follows.
        int displayOrientation = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            CameraInfo cameraInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            int result = cameraInfo.orientation % 360;
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
                displayOrientation = (360 - result) % 360;
            } else {
                displayOrientation = result;
            }
        }
        if (0 == displayOrientation) {
            displayOrientation = 180;
        } else if (180 == displayOrientation) {
            displayOrientation = 0;
        }
        return displayOrientation;
    }

    //获取顺时针的旋转角度
    private static int getRotationAngle(Activity activity) {
        // ROTATION_0 and any unlisted value give 0 degrees.
        int rotation = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
            default:
                break;
        }
        return rotation;
    }

    /**
     * Convert touch position x:y to {@link Camera.Area} position -1000:-1000 to 1000:1000.
     */
    public static Rect calculateFocusArea(float x, float y, float coefficient, int focusAreaSize, int width,
                                          int height) {
        // With focusAreaSize 200, coefficient 1 and a 1080x1920 view, areaSize is 200,
        // halfAreaSize 100 and the centre bounds are -900..900. A touch at (540, 960) maps to (0,
        // 0), giving (-100, -100, 100, 100). A touch at (0, 0) maps to -1000 and clamps to -900,
        // giving (-1000, -1000, -800, -800), so the area stays within -1000..1000 while areaSize
        // is at most 2000.
        int areaSize = Float.valueOf(focusAreaSize * coefficient).intValue();
        int halfAreaSize = areaSize / 2;
        int minBoundary = halfAreaSize - 1000;
        int maxBoundary = 1000 - halfAreaSize;
        int left = clamp((int) (x * 2000f / width - 1000f), minBoundary, maxBoundary);
        int top = clamp((int) (y * 2000f / height - 1000f), minBoundary, maxBoundary);
        RectF rectF = new RectF(left - halfAreaSize, top - halfAreaSize,
                left + halfAreaSize, top + halfAreaSize);

        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
                Math.round(rectF.bottom));
    }

    /**
     * 判断相机是否支持闪光灯
     *
     * @param context Context
     */
    public static boolean isSupportFlashLight(Context context) {
        boolean isSupport = false;
        // Returns true on the first system feature named as the camera flash feature.
        FeatureInfo[] feas = context.getPackageManager().getSystemAvailableFeatures();
        for (FeatureInfo fea : feas) {
            String name = fea.name;
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(name)) {
                isSupport = true;
                break;
            }
        }
        return isSupport;
    }

    private static class ResolutionComparator implements Comparator<Size> {

        @Override
        public int compare(final Size size1, final Size size2) {
            // Larger height first, then larger width on a tie, so after sorting index 0 holds the
            // biggest size.
            if (size1.height != size2.height)
                return size2.height - size1.height;
            else
                return size2.width - size1.width;
        }
    }

    public static int getCameraNumber() {
        int n = 0;
        // Returns 0 when the camera count cannot be read.
        try {
            CameraInfo info = new CameraInfo();
            n = Camera.getNumberOfCameras();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return n;
    }

    /**
     * type is compared with CameraInfo.facing, so it takes CAMERA_FACING_BACK or
     * CAMERA_FACING_FRONT. The first camera with that facing is opened, and an exception while
     * scanning or opening returns null.
     */
    public static Camera getCamera(int type) {
        try {
            CameraInfo info = new CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == type) {
                    return Camera.open(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when no camera has the requested facing. Camera.open() opens the first
        // back-facing camera, and because it sits outside the try, its exceptions reach the
        // caller.
        return Camera.open();

    }

    /**
     * Front capture types, photo or video, map to camera id 1 and every other type to 0.
     */
    public static int getCameraId(BaseCamera.CameraType cameraType) {
        int cameraId = 0;
        switch (cameraType) {
            case CAPTURE_PHOTO_FRONT:
            case CAPTURE_VIDEO_FRONT:
                cameraId = 1;
                break;
            default:
                cameraId = 0;
                break;
        }
        return cameraId;
    }

    /**
     * Registers a saved JPEG in the MediaStore. dateTaken, in milliseconds, is written to DATE_TAKEN
     * as is and to DATE_ADDED and DATE_MODIFIED in seconds. file must have a parent directory.
     */
    public static void insertPicToDB(Context mContext, String title, long dateTaken, boolean isFront, int orientation, File file)
            throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, dateTaken / 1000);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // For the front camera 90 and 270 are swapped, as in saveExif, and other front angles
        // write no ORIENTATION value. The back camera stores the orientation unchanged.
        if (isFront) { //前置摄像头
            if (orientation == 90)
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 270);
            if (orientation == 270)
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        } else {
            values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        }
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        File parent = file.getParentFile();
        // BUCKET_ID is the hash of the lowercased parent path, so files in the same folder share
        // one bucket.
        String path = parent.toString().toLowerCase(Locale.getDefault());
        String name = parent.getName().toLowerCase(Locale.getDefault());
        values.put(MediaStore.Images.ImageColumns.BUCKET_ID, path.hashCode());
        values.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, name);
        mContext.getContentResolver().insert
                (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * 0 and unlisted angles give NORMAL, and 180 gives ROTATE_180. 90 and 270 give ROTATE_90 and
     * ROTATE_270 for the back camera and are swapped for the front camera. Read and save failures
     * are logged, not thrown.
     */
    public static void saveExif(File file, int rotationAngle, boolean isFrontCamera) {
        try {
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());
            switch (rotationAngle) {
                case 0:
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                    break;
                case 90:
                    if (isFrontCamera) {
                        ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                    } else {
                        ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                    }
                    break;
                case 180:
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                    break;
                case 270:
                    if (isFrontCamera) {
                        ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                    } else {
                        ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                    }
                    break;
                default:
                    ei.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
            }
            ei.saveAttributes();
        } catch (Exception e) {
            Logger.e(TAG, "catch", e);
        }
    }

    /**
     * Formats a decimal coordinate as degree/minute/second rationals, truncating each part: 37.5
     * gives "37/1,30/1,0/1". Only the degrees keep the sign, so -37.5 gives "-37/1,30/1,0/1".
     */
    private static String decimalToDMS(double coord) {
        String output, degrees, minutes, seconds;

        double mod = coord % 1;
        int intPart = (int) coord;

        degrees = String.valueOf(intPart);

        coord = mod * 60;
        mod = coord % 1;
        intPart = (int) coord;
        if (intPart < 0) {
            // Convert number to positive if it's negative.
            intPart *= -1;
        }

        minutes = String.valueOf(intPart);

        coord = mod * 60;
        intPart = (int) coord;
        if (intPart < 0) {
            // Convert number to positive if it's negative.
            intPart *= -1;
        }

        seconds = String.valueOf(intPart);

        output = degrees + "/1," + minutes + "/1," + seconds + "/1";
        return output;
    }

    public static void saveBitmap2File(File photoFile, byte[] data) throws Exception {
        // Opening the stream can throw to the caller; write and flush errors are printed and
        // rethrown. The stream is always closed.
        FileOutputStream stream = new FileOutputStream(photoFile);
        try {
            stream.write(data);
            stream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            FileUtils.closeStream(stream);
        }
    }

    /**
     * Bounds are inclusive, and max is checked before min.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) return max;
        if (x < min) return min;
        return x;
    }

}
