/*
 * Base camera controller that runs one android.hardware.Camera preview through the PreviewManager
 * singleton. That singleton holds the shared state: the surface holder, the prepared and
 * preview-started flags, the camera type and the open camera. Callers hand over the surface with
 * setSurfaceHolder and then call prepare. Subclasses supply orientation and parameters through
 * handleOrientation and initCameraParameters. stopPreview releases the camera, switchCamera
 * reopens it with the other lens, and focusOnTouch together with onAutoFocus report focus progress
 * to the OnCameraStatusListener.
 */
package com.bytedance.mediachooser.recorder;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.Logger;
import com.bytedance.mediachooser.helper.CameraHelper;
import com.bytedance.mediachooser.helper.PreviewManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseCamera implements Camera.AutoFocusCallback {

    /**未知错误*/
    public static final int MEDIA_ERROR_UNKNOWN = -1;
    /**相机：设置预览surface失败*/
    public static final int MEDIA_ERROR_CAMERA_SET_PREVIEW_DISPLAY = 101;
    /**相机：开启预览失败*/
    public static final int MEDIA_ERROR_CAMERA_PREVIEW = 102;
    /**相机：开始自动对焦失败*/
    public static final int MEDIA_ERROR_CAMERA_AUTO_FOCUS = 103;

    protected final String TAG = BaseCamera.class.getSimpleName();

    /**
     * Optional receiver of prepare, focus and error events; every call site checks it for null
     * before calling.
     */
    protected OnCameraStatusListener mOnCameraStatusListener;

    /**
     * The holder is stored in PreviewManager, and startPreview later reads it back as the preview
     * display.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder){
        PreviewManager.getInstance().setSurfaceHolder(surfaceHolder, this);
    }

    /**
     * Marks readiness in shared state before checking the surface; when the surface is not created
     * yet, nothing starts here and the preview waits for a later startPreview call.
     */
    public void prepare(){
        PreviewManager.getInstance().setPrepared(true);
        if(PreviewManager.getInstance().isSurfaceCreated()){
            startPreview();
        }
    }

    /**
     * Stops and releases the camera before clearing PreviewManager, because stopPreview reads the
     * camera and the started flag from that shared state.
     */
    public void release() {
        stopPreview();
        PreviewManager.getInstance().release();
    }

    /**
     * 预览尺寸
     * @return 预览的宽
     */
    public abstract int getPreviewWidth();
    /**
     * 预览尺寸
     * @return 预览的高
     */
    public abstract int getPreviewHeight();

    public void startPreview() {
        // Returns silently, with no listener callback, when PreviewManager refuses the start.
        if(!PreviewManager.getInstance().canStartPreview()) {
            return;
        }

        Logger.e(TAG, "startPreview");

        // The started flag is raised before the camera opens, so stopPreview still acts on this
        // attempt even if a later step throws.
        PreviewManager.getInstance().setStartPreview(true);
        try {
            // Steps run in this order: open, orientation, preview surface, subclass parameters,
            // then start, so the surface and parameters are in place on the opened camera before
            // startPreview.
            Camera camera = PreviewManager.getInstance().openCamera();
            handleOrientation(camera);
            camera.setPreviewDisplay(PreviewManager.getInstance().getSurfaceHolder());
            initCameraParameters(camera);

            camera.startPreview();
            // Clears any pending autofocus right after the preview starts, so a fresh focus cycle
            // begins with focusOnTouch.
            camera.cancelAutoFocus();

            if (mOnCameraStatusListener != null) {
                mOnCameraStatusListener.onPrepared();
            }
        } catch (Exception e) {
            // Any failure in the steps above, including a failed surface binding, is reported with
            // the preview error code and the exception message, which may be null.
            String message = e.getMessage();
            if(mOnCameraStatusListener != null){
                mOnCameraStatusListener.onError(MEDIA_ERROR_CAMERA_PREVIEW, message);
            }

            Logger.e(TAG, "startPreview fail :" + message);
        }
    }

    protected abstract void initCameraParameters(Camera camera);

    protected abstract void handleOrientation(Camera camera);

    public void stopPreview() {
        try {
            // The flag check makes a second stopPreview, or one with no started preview, a no-op;
            // the flag is cleared before release, so this holds even if release throws.
            if(!PreviewManager.getInstance().isStartPreview()){
                return;
            }

            PreviewManager.getInstance().setStartPreview(false);

            Camera camera = PreviewManager.getInstance().getCamera();
            if (camera != null) {
                // The preview callback is detached before stopping and releasing, so no frame is
                // delivered to a released camera.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
            }
        } catch (Exception e) {
            // Failures are only logged; the listener is not told.
            e.printStackTrace();
            Logger.e(TAG, "catch stopPreview", e);
        }
    }

    public void setOnCameraStatusListener(OnCameraStatusListener onCameraStatusListener) {
        mOnCameraStatusListener = onCameraStatusListener;
    }

    /**
     * Moves to the other lens in the same photo or video mode (for example, CAPTURE_PHOTO_BACK
     * becomes CAPTURE_PHOTO_FRONT), then closes and reopens the preview so that openCamera runs
     * after the type change.
     */
    public void switchCamera(CameraType currentCameraType){
        // 切换摄像头Type状态
        PreviewManager.getInstance().setCameraType(currentCameraType.getNextCameraType());

        stopPreview();

        startPreview();
    }

    /**
     * Maps the touch point, in a view of width by height at the given rotation, to camera focus
     * and metering areas, then requests one autofocus pass whose result arrives in onAutoFocus.
     */
    public void focusOnTouch(MotionEvent event, int width, int height, int rotation) {
        try{
            Camera camera = PreviewManager.getInstance().getCamera();
            if(camera != null){
                // Cancels any autofocus still running before the focus mode and areas change.
                camera.cancelAutoFocus();
                // Both areas are computed around the same touch point, with coefficient 1 for
                // focus and 1.5 for metering.
                Rect focusRect = CameraHelper.calculateFocusArea(event.getX(), event.getY(), 1f, width, height, rotation);
                Rect meteringRect = CameraHelper.calculateFocusArea(event.getX(), event.getY(), 1.5f, width, height, rotation);

                Camera.Parameters parameters = camera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

                // Areas are applied only on API 14 and later, and only when the device reports
                // support for at least one area; otherwise only the auto focus mode is set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        List<Camera.Area> focusAreas = new ArrayList<>();
                        // 1000 is the highest weight Camera.Area accepts, so this single area gets
                        // full weight.
                        focusAreas.add(new Camera.Area(focusRect, 1000));
                        parameters.setFocusAreas(focusAreas);
                    }

                    if (parameters.getMaxNumMeteringAreas() > 0) {
                        List<Camera.Area> meteringAreas = new ArrayList<>();
                        meteringAreas.add(new Camera.Area(meteringRect, 1000));
                        parameters.setMeteringAreas(meteringAreas);
                    }
                }

                camera.setParameters(parameters);
                camera.autoFocus(this);

                if(mOnCameraStatusListener != null){
                    // Reports the start as soon as the request is issued, before the focus result
                    // is known.
                    mOnCameraStatusListener.onFocusStart(true);
                }
            }
        } catch (Exception e) {
            // Errors are swallowed here: there is no onError call and no onFocusStart.
            e.printStackTrace();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if(mOnCameraStatusListener != null){
            mOnCameraStatusListener.onFocusFinish(success);
        }
    }

    /**
     * onPrepared follows a successful startPreview, onError follows a failed one, and onFocusStart
     * and onFocusFinish bracket each focusOnTouch request.
     */
    public interface OnCameraStatusListener{
        void onPrepared();
        void onFocusStart(boolean ret);
        void onFocusFinish(boolean ret);
        void onError(int err, String message);
    }

    /**当前摄像头Type*/
    public enum CameraType {
        /**抓图-后置*/
        CAPTURE_PHOTO_BACK {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_PHOTO_FRONT;
            }

            @Override
            public CameraType getNextSwitchStateCameraType() {
                // Photo and video swap while the lens stays the same, for example
                // CAPTURE_PHOTO_BACK to CAPTURE_VIDEO_BACK and back again.
                return CAPTURE_VIDEO_BACK;
            }
        },
        /**拍摄-后置*/
        CAPTURE_VIDEO_BACK {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_VIDEO_FRONT;
            }

            @Override
            public CameraType getNextSwitchStateCameraType() {
                return CAPTURE_PHOTO_BACK;
            }
        },
        /**抓图-前置*/
        CAPTURE_PHOTO_FRONT {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_PHOTO_BACK;
            }

            @Override
            public CameraType getNextSwitchStateCameraType() {
                return CAPTURE_VIDEO_FRONT;
            }
        },
        /**拍摄-前置*/
        CAPTURE_VIDEO_FRONT {
            @Override
            public CameraType getNextCameraType() {
                return CAPTURE_VIDEO_BACK;
            }

            @Override
            public CameraType getNextSwitchStateCameraType() {
                return CAPTURE_PHOTO_FRONT;
            }
        };

        /**
         * Toggles the lens and keeps the mode; applying it twice returns the original value.
         */
        public abstract CameraType getNextCameraType();
        /** 切换状态时，切换当前状态相机*/
        public abstract CameraType getNextSwitchStateCameraType();

    }

}
