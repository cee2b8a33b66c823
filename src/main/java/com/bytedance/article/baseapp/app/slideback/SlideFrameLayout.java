/*
 * A ViewDragHelper moves the first child, and it captures that child only when a drag starts at
 * the left edge. Each position the child reaches is stored in mContentLeft and sent to the
 * listeners as a fraction of the width. On release the child settles to 0 or to the full width,
 * and computeScroll keeps the settling going frame by frame. onLayout and dispatchDraw both read
 * mContentLeft, so the offset survives a relayout and the uncovered strip shows the snapshot.
 * setSlideable(false) turns off drag handling in both touch methods.
 */
package com.bytedance.article.baseapp.app.slideback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds a page's content as its first child. A drag from the left edge moves the content right and
 * shows, in the uncovered part, the previous page's snapshot; released past half the width or
 * flung right, the content settles out to the right, else back.
 */
public class SlideFrameLayout extends FrameLayout {
    private final ViewDragHelper mDragHelper;
    /**
     * Copy-on-write, so a listener may be added while the callbacks iterate over the list without
     * a ConcurrentModificationException.
     */
    private final List<SlidingListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mSlideable = true;
    /**
     * Current left of the content in pixels, from 0 to the width; onLayout reapplies it and
     * dispatchDraw clips the snapshot to it.
     */
    private int mContentLeft;
    private View mPreviousView;
    private Drawable mPreviousBackground;
    private Drawable mCustomPreviewDrawable;
    private float mPreviousOffset;
    /**
     * Whether the previous computeScroll was still settling, so the frame after settling ends can
     * report isStop true once.
     */
    private boolean mSettling;

    public SlideFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // No direct capture: the content is captured only in onEdgeDragStarted, so touches
                // away from the left edge never start a drag.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                if (getChildCount() > 0) {
                    mDragHelper.captureChildView(getChildAt(0), pointerId);
                }
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // A nonzero horizontal range lets the helper treat horizontal movement past the
                // touch slop as a drag.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the content between 0 and the width; with width 1080, a left of -20
                // becomes 0 and a left of 1200 becomes 1080.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mContentLeft = left;
                invalidate();
                for (SlidingListener listener : mListeners) {
                    // Offset as a fraction of the width, so left 540 of 1080 gives 0.5; before the
                    // view has a width it is 0, which avoids a division by zero.
                    listener.onPanelSlide(changedView, getWidth() > 0 ? (float) left / getWidth() : 0);
                }
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any rightward velocity sends the content out and any leftward one sends it back;
                // with no velocity the position decides, so at width 1080 a left of 600 goes out
                // and a left of 500 goes back.
                boolean out = xvel > 0 || (xvel == 0 && releasedChild.getLeft() > getWidth() / 2);
                mDragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
                invalidate();
            }

            @Override
            public void onViewDragStateChanged(int state) {
                for (SlidingListener listener : mListeners) {
                    listener.onSlideStateChanged(state);
                }
            }
        });
        // Only the left edge reports edge drags, so only it reaches onEdgeDragStarted.
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setSlideable(boolean slideable) {
        mSlideable = slideable;
    }

    public void addSlidingListener(SlidingListener listener) {
        mListeners.add(listener);
    }

    /**
     * The previous page's view and window background, drawn offset by offset pixels.
     */
    public void offsetPreviousSnapshot(View previousView, float offset, Drawable windowBackground) {
        mPreviousView = previousView;
        mPreviousBackground = windowBackground;
        mPreviousOffset = offset;
        invalidate();
    }

    public void offsetPreviousSnapshot(float offset, Drawable drawable) {
        offsetPreviousSnapshot(null, offset, drawable);
    }

    /**
     * Drawn under the content when there is no snapshot.
     */
    public void setCustomPreviewDrawable(Drawable drawable) {
        mCustomPreviewDrawable = drawable;
        invalidate();
    }

    /**
     * Puts the content back in place and drops the snapshot.
     */
    public void reset() {
        mDragHelper.abort();
        if (getChildCount() > 0) {
            // Offsets the content by minus its current left, putting it back at 0 after abort has
            // stopped any settling.
            getChildAt(0).offsetLeftAndRight(-getChildAt(0).getLeft());
        }
        // Cleared so the next onLayout does not shift the content again.
        mContentLeft = 0;
        offsetPreviousSnapshot(null, 0, null);
    }

    /**
     * Moves the content out to the right, then slides it in over duration milliseconds.
     */
    public void moveToRightAndSlideIn(final SlideInFinishCallback callback, int duration, Interpolator interpolator) {
        if (getChildCount() == 0) {
            return;
        }
        View content = getChildAt(0);
        // Uses translation, not the layout position, so mContentLeft and the drag helper are
        // untouched; before layout the width is 0, so it falls back to the screen width.
        content.setTranslationX(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
        content.animate().translationX(0).setDuration(duration).setInterpolator(interpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSlideInFinish();
                }
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When not slideable, children get every touch.
        return mSlideable && mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mSlideable) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        // Returns true so the rest of the gesture keeps coming here while the helper tracks it.
        return true;
    }

    @Override
    public void computeScroll() {
        boolean settling = mDragHelper.continueSettling(true);
        // Listeners hear each settling frame with isStop false. On the first frame after settling
        // ends they get one more call with isStop true, because mSettling still holds the previous
        // true.
        if ((settling || mSettling) && getChildCount() > 0) {
            for (SlidingListener listener : mListeners) {
                listener.continueSettling(getChildAt(0), !settling);
            }
        }
        mSettling = settling;
        if (settling) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() > 0) {
            // super.onLayout puts the child back at 0, so the drag offset is applied again to keep
            // the content where the drag left it.
            getChildAt(0).offsetLeftAndRight(mContentLeft);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Once any part of a snapshot is set, its background is used even if it is null; the
        // custom preview drawable is used only when neither snapshot part is set.
        Drawable background = mPreviousBackground != null || mPreviousView != null ? mPreviousBackground : mCustomPreviewDrawable;
        if (mContentLeft > 0 && (background != null || mPreviousView != null)) {
            canvas.save();
            // Clipped to the strip the content has uncovered, then shifted by mPreviousOffset
            // pixels.
            canvas.clipRect(0, 0, mContentLeft, getHeight());
            canvas.translate(mPreviousOffset, 0);
            if (background != null) {
                background.setBounds(0, 0, getWidth(), getHeight());
                background.draw(canvas);
            }
            if (mPreviousView != null) {
                mPreviousView.draw(canvas);
            }
            canvas.restore();
        }
        // Children are drawn after the snapshot, so the content covers it.
        super.dispatchDraw(canvas);
    }

    public interface SlidingListener {
        /**
         * slideOffset runs from 0, content in place, to 1, content out to the right.
         */
        void onPanelSlide(View panel, float slideOffset);

        void onSlideStateChanged(int newState);

        /**
         * Called on each settling step of a released drag; isStop is true once it has stopped.
         */
        void continueSettling(View panel, boolean isStop);
    }

    public interface SlideInFinishCallback {
        void onSlideInFinish();
    }
}
