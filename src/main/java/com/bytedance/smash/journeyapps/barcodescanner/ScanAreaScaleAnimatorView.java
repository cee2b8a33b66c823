/*
 * Gives the scan frame a one-time pulse: it shrinks to 98% of its size, then grows back. Both
 * animator sets are built in init. onResume plays them in order and clears each field, so the
 * pulse runs at most once per view.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ss.android.common.animate.CubicBezierInterpolator;

public class ScanAreaScaleAnimatorView extends View {
    /**
     * Durations in milliseconds for the shrink, the grow, and the pause between them.
     */
    private final int SHRINK_DURATION = 200;
    private final int ZOOM_DURATION = 200;
    private final int WAIT_DURATION = 100;

    private AnimatorSet mShrinkAnimatorSet = new AnimatorSet();
    private AnimatorSet mZoomAnimatorSet = new AnimatorSet();

    public ScanAreaScaleAnimatorView(Context context) {
        super(context);
        init();
    }

    public ScanAreaScaleAnimatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScanAreaScaleAnimatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // 先向内缩扫描框，缩放幅度是原扫描框的2%
        float shrinkScale = 0.98f;
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(this, "scaleX", 1f, shrinkScale);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(this, "scaleY", 1f, shrinkScale);
        // With these control points, the shrink starts fast and slows to a stop at 98%.
        mShrinkAnimatorSet.setInterpolator(new CubicBezierInterpolator(0, 0.56, 0.46, 1));
        mShrinkAnimatorSet.playTogether(animatorX, animatorY);
        mShrinkAnimatorSet.setDuration(SHRINK_DURATION);

        // 再向外放扫描框, 放大幅度把缩小的幅度全部恢复
        animatorX = ObjectAnimator.ofFloat(this, "scaleX", shrinkScale, 1f);
        animatorY = ObjectAnimator.ofFloat(this, "scaleY", shrinkScale, 1f);
        mZoomAnimatorSet.setInterpolator(new CubicBezierInterpolator(0));
        mZoomAnimatorSet.playTogether(animatorX, animatorY);
        mZoomAnimatorSet.setDuration(ZOOM_DURATION);
    }

    public void onResume() {
        // Once the pulse has started, the fields are null, so any later call does nothing.
        if (mShrinkAnimatorSet != null && mZoomAnimatorSet != null) {
            mShrinkAnimatorSet.start();
            mShrinkAnimatorSet = null;
            // 内缩动画结束并等待 WAIT_DURATION 后再放大
            int delay = SHRINK_DURATION + WAIT_DURATION;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mZoomAnimatorSet.start();
                    mZoomAnimatorSet = null;
                }
            }, delay);
        }
    }
}
