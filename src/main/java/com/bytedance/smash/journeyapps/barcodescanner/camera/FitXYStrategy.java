/*
 * Ranks camera preview sizes by how close they are to the view size, then stretches the chosen
 * preview over the whole view without regard to its aspect ratio.
 */
package com.bytedance.smash.journeyapps.barcodescanner.camera;

import android.graphics.Rect;

import com.bytedance.smash.journeyapps.barcodescanner.Size;

public class FitXYStrategy extends PreviewScalingStrategy {

    private static final String TAG = "FitXYStrategy";

    /**
     * 根据宽度缩放算出的比例和根据高度缩放算出的比例,哪个更偏离1则得到的分数越低.
     */
    @Override
    protected float getScore(Size size, Size desired) {
        if (size.width <= 0 || size.height <= 0) {
            return 0f;
        }

        float widthScaleFactor = (size.width * 1f) / desired.width;
        float heightScaleFactor = (size.height * 1f) / desired.height;
        float scaleFactorAbs1 = absRatio(widthScaleFactor);
        float scaleFactorAbs2 = absRatio(heightScaleFactor);

        // Each factor is folded to at least 1, so shrinking and growing count alike. For example,
        // 1280x720 against 1920x1080 gives 1.5 and 1.5, so score1 = 1/2.25 ≈ 0.44, and the equal
        // aspect ratios leave score2 at 1.
        float score1 = (1.0f / scaleFactorAbs1 / scaleFactorAbs2);

        //当视频宽高比被像素点缩放成跟预览区域宽高比差距太大时,也要降低分数
        float previewViewScaleFactor = (size.width * 1f / size.height) / (desired.width * 1f / desired.height);
        float scaleFactorAbs3 = absRatio(previewViewScaleFactor);
        // Cubing the aspect-ratio deviation penalises a shape mismatch more steeply than a size
        // mismatch.
        float score2 = (1.0f / scaleFactorAbs3 / scaleFactorAbs3 / scaleFactorAbs3);

        return score1 * score2;
    }

    @Override
    public Rect scalePreview(Size previewSize, Size viewSize) {
        return new Rect(0,0,viewSize.width,viewSize.height);
    }

    private static float absRatio(float ratio) {
        if (ratio < 1) {
            return 1 / ratio;
        } else {
            return ratio;
        }
    }

}
