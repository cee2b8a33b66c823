/*
 * Tracks the camera preview surface and the flags that decide when preview starts or stops, shared
 * through one instance. setSurfaceHolder registers this object for surface callbacks and stores
 * the BaseCamera that drives preview. surfaceCreated starts preview once the camera is marked
 * prepared and not yet previewing, and surfaceDestroyed stops it when it was running. The prepared
 * and started flags are set only by outside callers through their setters, so they must be kept
 * current for these callbacks to act. openCamera resolves the camera id from the chosen type
 * before fetching the Camera.
 */
package com.bytedance.mediachooser.helper;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;

import com.bytedance.common.utility.Logger;
import com.bytedance.mediachooser.recorder.BaseCamera;

public class PreviewManager implements SurfaceHolder.Callback {

    private final static String TAG = "PreviewManager";

    private static PreviewManager instance;

    private PreviewManager() {
    }

    public static synchronized PreviewManager getInstance() {
        if (instance == null) {
            instance = new PreviewManager();
        }
        return instance;
    }

    /**
     * Drops the holder, both camera references and the prepared and surface flags; mStartPreview,
     * the camera id and the camera type keep their values.
     */
    public void release() {
        mSurfaceHolder = null;
        mPrepared = false;
        mSurfaceCreated = false;
        mCamera = null;
        mCameraWrapper = null;
    }

    /**
     * Overwrites mCameraId from mCameraType, so a value given to setCameraId is replaced on each
     * open.
     */
    public Camera openCamera() {
        mCameraId = CameraHelper.getCameraId(mCameraType);
        mCamera = CameraHelper.getCamera(mCameraId);
        return mCamera;
    }

    public void setSurfaceHolder(SurfaceHolder sh, BaseCamera camera) {
        this.mCameraWrapper = camera;
        Logger.d(TAG, "setSurfaceHolder sh is null = " + (sh == null));
        if (sh != null) {
            sh.addCallback(this);
            // Pre-Honeycomb devices need the push-buffers surface type for camera preview; later
            // versions set it automatically.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                sh.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        mSurfaceCreated = true;
        Logger.d(TAG, "surfaceCreated mPrepared = " + mPrepared + ", " + "mStartPreview = " + mStartPreview);
        // Covers the case where the camera was prepared before the surface existed, so preview
        // begins as soon as the surface arrives.
        if (mPrepared && !mStartPreview) {
            if (mCameraWrapper != null) {
                mCameraWrapper.startPreview();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.d(TAG, "surfaceChanged width = " + width + ", " + "height = " + height);
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        mSurfaceCreated = false;
        // Stops only a preview that was both prepared and started, since the camera cannot draw
        // once the surface is gone.
        if (mCameraWrapper != null && mStartPreview && mPrepared) {
            mCameraWrapper.stopPreview();
        }
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    public boolean canStartPreview() {
        Logger.d(TAG, "mStartPreview = " + mStartPreview + ", " + "mSurfaceHolder is null = " + (mSurfaceHolder == null) + ", mPrepared = " + mPrepared);
        // Preview may start only once, and only with a surface present and the camera prepared.
        return !mStartPreview && mSurfaceHolder != null && mPrepared;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public void setPrepared(boolean mPrepared) {
        this.mPrepared = mPrepared;
    }

    public boolean isStartPreview() {
        return mStartPreview;
    }

    public void setStartPreview(boolean mStartPreview) {
        this.mStartPreview = mStartPreview;
    }

    public boolean isSurfaceCreated() {
        return mSurfaceCreated;
    }

    public void setSurfaceCreated(boolean mSurfaceCreated) {
        this.mSurfaceCreated = mSurfaceCreated;
    }

    public Camera getCamera() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public void setCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
    }

    public BaseCamera.CameraType getCameraType() {
        return mCameraType;
    }

    public void setCameraType(BaseCamera.CameraType mCameraType) {
        this.mCameraType = mCameraType;
    }

    protected SurfaceHolder mSurfaceHolder;
    protected boolean mPrepared;
    protected boolean mStartPreview;
    protected boolean mSurfaceCreated;

    protected Camera mCamera;
    protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    protected BaseCamera.CameraType mCameraType = BaseCamera.CameraType.CAPTURE_PHOTO_BACK;

    private BaseCamera mCameraWrapper;

}
