package com.bytedance.smash.journeyapps.barcodescanner.camera;

import android.graphics.Rect;

import com.bytedance.smash.journeyapps.barcodescanner.Size;

import java.util.List;

/**
 * Picks the camera preview size that best fits the view, and places the preview in the view.
 */
public abstract class PreviewScalingStrategy {
    public Size getBestPreviewSize(List<Size> sizes, Size desired) {
        Size best = null;
        float bestScore = -1f;
        for (Size size : sizes) {
            float score = getScore(size, desired);
            if (score > bestScore) {
                bestScore = score;
                best = size;
            }
        }
        return best;
    }

    protected abstract float getScore(Size size, Size desired);

    public abstract Rect scalePreview(Size previewSize, Size viewSize);
}
