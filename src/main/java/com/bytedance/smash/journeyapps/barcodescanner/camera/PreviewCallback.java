package com.bytedance.smash.journeyapps.barcodescanner.camera;

import com.bytedance.smash.journeyapps.barcodescanner.SourceData;

/**
 * Receives one preview frame, or the error that kept it from coming.
 */
public interface PreviewCallback {
    void onPreview(SourceData data);

    void onPreviewError(Exception e);
}
