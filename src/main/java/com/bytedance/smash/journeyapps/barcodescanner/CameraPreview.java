/*
 * Keeps at most one CameraInstance at a time. resume builds it, opens it, gives it the stored
 * light listener, starts its preview and then calls the previewStarted hook. pause closes it and
 * drops it, so the next resume opens a fresh one. The light listener and zoom live in fields that
 * outlast a pause. Focus, focus area, torch and zoom calls reach the camera only while an instance
 * exists and are skipped otherwise.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bytedance.smash.journeyapps.barcodescanner.camera.CameraInstance;
import com.bytedance.smash.journeyapps.barcodescanner.camera.CameraManager;

/**
 * The view that owns the camera: opens it and starts its preview on resume, closes it on pause.
 */
public class CameraPreview extends FrameLayout {
    /**
     * Null while paused and set from resume until pause; isPreviewActive and each setter test it.
     */
    private CameraInstance cameraInstance;
    private CameraManager.LightListener lightListener;
    private float zoom = 1f;

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void resume() {
        Util.validateMainThread();
        // A second resume without a pause in between does nothing, so the camera is opened once.
        if (cameraInstance == null) {
            cameraInstance = new CameraInstance();
            cameraInstance.open();
            // Hands over the listener that setLightListener may have stored while no camera was
            // open.
            cameraInstance.setLightListener(lightListener);
            cameraInstance.startPreview();
            previewStarted();
        }
    }

    public void pause() {
        Util.validateMainThread();
        if (cameraInstance != null) {
            cameraInstance.close();
            // Dropping the closed instance makes the next resume build a new one instead of
            // reusing it.
            cameraInstance = null;
        }
    }

    /**
     * An empty hook for subclasses; it runs right after a resume has opened a camera and started
     * its preview.
     */
    protected void previewStarted() {
    }

    public boolean isPreviewActive() {
        return cameraInstance != null && cameraInstance.isPreviewActive();
    }

    public CameraInstance getCameraInstance() {
        return cameraInstance;
    }

    protected void attachScanArea(Camera.Area area) {
        if (cameraInstance != null) {
            cameraInstance.setFocusArea(area);
        }
    }

    public void setLightListener(CameraManager.LightListener listener) {
        // Kept even with no camera, so a later resume still passes it on.
        lightListener = listener;
        if (cameraInstance != null) {
            cameraInstance.setLightListener(listener);
        }
    }

    public void restartFocus() {
        if (cameraInstance != null) {
            cameraInstance.autoFocus();
        }
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * A ratio from 1 (no zoom) to 2 (the camera's largest zoom).
     */
    public void setZoom(float zoom) {
        // Example: 2.7 becomes 2 and 0.4 becomes 1, so the stored value always stays within 1..2.
        this.zoom = Math.max(1f, Math.min(2f, zoom));
        if (cameraInstance != null) {
            cameraInstance.setZoom(this.zoom);
        }
    }

    public void setTorch(boolean on) {
        if (cameraInstance != null) {
            cameraInstance.setTorch(on);
        }
    }
}
