/*
 * Shows one picture through a transformation matrix that scales it to fit, centres it and moves it
 * vertically. The zoom, fit mode and scroll fields are state that every input path changes before
 * calling updateMatrix, which clamps the scroll and rebuilds the matrix. Touches go only to the
 * gesture detector, and the Drawee holder is attached and detached along with the window.
 */
package com.ss.android.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SettableDraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;

/**
 * An ImageView fed by a Drawee controller through a hierarchy the caller sets. The picture fits
 * the view (or its width, for long pictures, which then scroll vertically); a double tap zooms to
 * twice that size and back, a single tap goes to the click listener.
 */
public class DraweeImageViewTouch extends ImageView {
    private final DraweeHolder<SettableDraweeHierarchy> mHolder;
    private final GestureDetector mGestures;
    private final Matrix mMatrix = new Matrix();
    private OnClickListener mClickListener;
    private boolean mFitToWidth;
    /**
     * 1 at fit size and 2 after a double tap; these are the only values it takes.
     */
    private float mZoom = 1f;
    /**
     * How many pixels the picture's top sits above the view's top; updateMatrix keeps it between 0
     * and mMaxScrollY.
     */
    private float mScrollY;
    private float mMaxScrollY;

    public DraweeImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHolder = DraweeHolder.create(null, context);
        setScaleType(ScaleType.MATRIX);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view receives the
                // rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mClickListener != null) {
                    mClickListener.onClick(DraweeImageViewTouch.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                mZoom = mZoom == 1f ? 2f : 1f;
                updateMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is positive when the finger moves up, which moves the picture up; any
                // overshoot is clamped in updateMatrix. Horizontal movement is ignored.
                mScrollY += dy;
                updateMatrix();
                return true;
            }
        });
    }

    public void setMyOnClickListener(OnClickListener listener) {
        mClickListener = listener;
    }

    public void setFitToWidth(boolean fitToWidth) {
        mFitToWidth = fitToWidth;
        updateMatrix();
    }

    public void setController(DraweeController controller) {
        mHolder.setController(controller);
    }

    public DraweeController getController() {
        return mHolder.getController();
    }

    public void setHierarchy(SettableDraweeHierarchy hierarchy) {
        mHolder.setHierarchy(hierarchy);
    }

    /** True while the picture is not zoomed. */
    public boolean isOfOriginalSize() {
        return mZoom == 1f;
    }

    /** True when the picture can move down, its top being above the view's. */
    public boolean isEnableTowardBottomScroll() {
        return mScrollY > 0;
    }

    /** True when the picture can move up, its bottom being below the view's. */
    public boolean isEnableTowardTopScroll() {
        return mScrollY < mMaxScrollY;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new picture starts unzoomed and at its top.
        mZoom = 1f;
        mScrollY = 0;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHolder.onDetach();
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // Without a drawable size or a laid-out width no matrix can be built, so the last one
        // stays in place.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || width == 0) {
            return;
        }
        float fit = width / (float) drawable.getIntrinsicWidth();
        if (!mFitToWidth) {
            // Example: a 1080x1920 view and a 1000x4000 picture give 1.08 by width and 0.48 by
            // height, so 0.48 fits the whole picture; with mFitToWidth the scale stays 1.08, the
            // picture is 4320 tall and mMaxScrollY becomes 2400.
            fit = Math.min(fit, height / (float) drawable.getIntrinsicHeight());
        }
        float scale = fit * mZoom;
        float contentHeight = drawable.getIntrinsicHeight() * scale;
        mMaxScrollY = Math.max(0, contentHeight - height);
        mScrollY = Math.max(0, Math.min(mScrollY, mMaxScrollY));
        mMatrix.setScale(scale, scale);
        // The picture is always centred horizontally, even when zoomed wider than the view (2160
        // wide in a 1080 view gives -540); vertically it is centred when shorter than the view,
        // else offset by the scroll.
        mMatrix.postTranslate((width - drawable.getIntrinsicWidth() * scale) / 2,
                contentHeight < height ? (height - contentHeight) / 2 : -mScrollY);
        setImageMatrix(mMatrix);
    }
}
