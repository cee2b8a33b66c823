// Stands in for the animation library's CubicBezierInterpolator: the cubic Bezier easing curve
// through (0,0), (x1,y1), (x2,y2), (1,1), handed on to androidx's PathInterpolatorCompat.
package com.ss.android.common.animate;

import android.view.animation.Interpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public class CubicBezierInterpolator implements Interpolator {
    private final Interpolator mCurve;

    public CubicBezierInterpolator(double x1, double y1, double x2, double y2) {
        mCurve = PathInterpolatorCompat.create((float) x1, (float) y1, (float) x2, (float) y2);
    }

    /**
     * A preset curve by number; 0 (the only one asked for) is the standard ease (0.25, 0.1, 0.25, 1).
     */
    public CubicBezierInterpolator(int type) {
        this(0.25, 0.1, 0.25, 1);
    }

    @Override
    public float getInterpolation(float input) {
        return mCurve.getInterpolation(input);
    }
}
