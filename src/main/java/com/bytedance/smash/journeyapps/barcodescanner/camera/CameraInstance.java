/*
 * Wraps the legacy android.hardware.Camera. open takes the default camera and startPreview starts
 * its preview once. requestPreview registers a one-shot frame callback that reports brightness to
 * the light listener and wraps the frame, with its preview size and format, for a PreviewCallback.
 * close stops and releases the camera. The previewing flag limits requestPreview and autoFocus to
 * the span between startPreview and close. Zoom, focus area and torch each read the parameters,
 * change one setting and write them back, and do nothing while no camera is open.
 */
package com.bytedance.smash.journeyapps.barcodescanner.camera;

import android.hardware.Camera;

import com.bytedance.smash.journeyapps.barcodescanner.SourceData;

import java.util.Collections;

/**
 * Holds the opened camera: starts and stops its preview and hands single frames to a
 * {@link PreviewCallback}.
 */
@SuppressWarnings("deprecation")
public class CameraInstance {
    private Camera camera;
    private boolean previewing;
    private CameraManager.LightListener lightListener;

    public void open() {
        if (camera == null) {
            // Camera.open returns null when the device has no back-facing camera, which leaves
            // this instance unopened.
            camera = Camera.open();
        }
    }

    public boolean isOpen() {
        return camera != null;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public boolean isPreviewActive() {
        return previewing;
    }

    public void requestPreview(final PreviewCallback callback) {
        if (camera == null || !previewing) {
            return;
        }
        // One-shot: it fires for a single frame, so each further frame needs another
        // requestPreview call.
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                try {
                    Camera.Parameters parameters = cam.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    // Read once into a local, so the null check and the call use the same
                    // listener.
                    CameraManager.LightListener listener = lightListener;
                    if (listener != null && data != null) {
                        listener.onBrightChange(CameraManager.isBright(data, size.width, size.height));
                    }
                    callback.onPreview(new SourceData(data, size.width, size.height,
                            parameters.getPreviewFormat()));
                } catch (RuntimeException e) {
                    callback.onPreviewError(e);
                }
            }
        });
    }

    public void setLightListener(CameraManager.LightListener listener) {
        lightListener = listener;
    }

    public void autoFocus() {
        if (camera != null && previewing) {
            // Cancelling first ends any focus pass still running so a new one starts; the null
            // callback means nobody hears when focus finishes.
            camera.cancelAutoFocus();
            camera.autoFocus(null);
        }
    }

    public void setZoom(float ratio) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isZoomSupported()) {
            // Example: a ratio of 1.5 with getMaxZoom 30 gives round(0.5 × 30) = 15, and a ratio
            // of 1 gives 0, which is no zoom.
            int zoom = Math.round((ratio - 1f) * parameters.getMaxZoom());
            // Clamped to 0..getMaxZoom, so a ratio outside 1..2 still gives a valid zoom index.
            parameters.setZoom(Math.max(0, Math.min(parameters.getMaxZoom(), zoom)));
            camera.setParameters(parameters);
        }
    }

    public void setFocusArea(Camera.Area area) {
        if (camera == null || area == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Zero means the camera takes no focus areas, so the area is skipped.
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(area));
            camera.setParameters(parameters);
        }
    }

    public void setTorch(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void close() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Reset even when no camera was open, so a closed instance reports no active preview.
        previewing = false;
    }
}
