/*
 * Extends LinearLayoutManager with a one-shot smooth-scroll listener, a smooth scroller whose
 * speed depends on how far it jumps, over-scroll reporting, and an option to skip focus-driven
 * scrolling. A caller stores a listener with setNextSmoothScrollListener. The next three-argument
 * smoothScrollToPosition passes it to a new FastLinearSmoothScroller and clears it, and that
 * scroller calls onStart and onStop around the scroll. Each scroll pass compares the requested
 * distance with the consumed distance and sends any remainder to the registered
 * OverScrollListeners.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link LinearLayoutManager} implementation that manages and can expose scrolling behaviour easier.
 * In order for ExtendLinearLayout to work, just replace {@link LinearLayoutManager} with
 * {@link ExtendLinearLayoutManager}.
 */
public class ExtendLinearLayoutManager extends LinearLayoutManager implements IOverScrollProvider {
    /**
     * Held weakly, so the manager never keeps the listener alive. At most the next three-argument
     * smoothScrollToPosition uses it, reading it and then clearing it.
     */
    private WeakReference<SmoothScrollListener> mNextSmoothScrollListenerRef;
    /**
     * Created lazily on the first add. The copy-on-write list lets a listener add or remove
     * listeners while a scroll loop iterates, without disturbing that loop.
     */
    private CopyOnWriteArrayList<OverScrollListener> mOverScrollListeners;

    private boolean mDisableScrollWhenRequestChildFocus;

    public ExtendLinearLayoutManager(Context context) {
        super(context);
    }

    public ExtendLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ExtendLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * {@link SmoothScrollListener} will be invoked when {@link Scroller} of {@link RecyclerView} start or stop.
     */
    public void setNextSmoothScrollListener(SmoothScrollListener smoothScrollListener) {
        // Clearing the old reference first means a pending listener never survives a replacement.
        // Passing null leaves only the cleared reference, whose get() then returns null.
        if (mNextSmoothScrollListenerRef != null) {
            mNextSmoothScrollListenerRef.clear();
        }
        if (smoothScrollListener != null) {
            mNextSmoothScrollListenerRef = new WeakReference<>(smoothScrollListener);
        }
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Consumes the pending listener: it is read here and cleared right after, so a later
        // scroll without a new setNextSmoothScrollListener call reports to nobody.
        smoothScrollToPosition(recyclerView, state, position,
                mNextSmoothScrollListenerRef != null ? mNextSmoothScrollListenerRef.get() : null);
        setNextSmoothScrollListener(null);
    }

    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position,
                                          SmoothScrollListener smoothScrollListener) {
        // The target is clamped into [0, itemCount - 1]: position 50 with 20 items becomes 19, -3
        // becomes 0, and an empty adapter gives max(min(p, -1), 0) = 0.
        LinearSmoothScroller smoothScroller =
                new ExtendLinearLayoutManager.FastLinearSmoothScroller(recyclerView.getContext(), Math.max(Math.min(position,
                        getItemCount() - 1), 0), smoothScrollListener);
        startSmoothScroll(smoothScroller);
    }

    private class FastLinearSmoothScroller extends LinearSmoothScroller {

        private final float MILLISECONDS_PER_PX;
        private static final float MIN_MILLISECONDS_PER_INCH = 1f;
        private static final float MAX_MILLISECONDS_PER_INCH = 10f;

        private SmoothScrollListener mSmoothScrollListener;

        /**
         * @param context Current context, will be used to access resources.
         * @param targetPosition adapter position to scroll to, already clamped by the caller
         */
        public FastLinearSmoothScroller(Context context, int targetPosition, SmoothScrollListener smoothScrollListener) {
            super(context);
            // Must come before the speed calculation below, because calculateSpeedPerPixel reads
            // getTargetPosition to measure how far the jump is.
            setTargetPosition(targetPosition);

            MILLISECONDS_PER_PX = calculateSpeedPerPixel(context.getResources().getDisplayMetrics());
            mSmoothScrollListener = smoothScrollListener;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            final int skipThreshold = 12;
            final int positionDiff = Math.abs(getTargetPosition() - findFirstVisibleItemPosition());
            // Despite the name this is milliseconds per inch. It drops by 1 for every 12 items of
            // distance, from 10 down to a floor of 1. Target 60 with item 0 first visible gives 10
            // - 60/12 = 5, and any distance of 108 items or more gives 1.
            final float seconds = Math.max(MAX_MILLISECONDS_PER_INCH - (positionDiff / (float) skipThreshold),
                    MIN_MILLISECONDS_PER_INCH);

            // Converts to milliseconds per pixel: 5 ms per inch at 480 dpi gives about 0.0104.
            return seconds / displayMetrics.densityDpi;
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return ExtendLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        protected int calculateTimeForScrolling(int dx) {
            // Time grows linearly with distance at the precomputed rate and is rounded up, so any
            // nonzero dx takes at least 1 ms. 1000 px at 0.0104 ms/px gives ceil(10.4) = 11 ms.
            return (int) Math.ceil(Math.abs(dx) * MILLISECONDS_PER_PX);
        }

        @Override
        protected void onStart() {
            if (mSmoothScrollListener != null) {
                mSmoothScrollListener.onStart();
            }
            super.onStart();
        }

        @Override
        protected void onStop() {
            // The base class stops first; the listener is then notified and dropped, so it hears
            // onStop at most once for this scroller.
            super.onStop();
            if (mSmoothScrollListener != null) {
                mSmoothScrollListener.onStop();
                mSmoothScrollListener = null;
            }
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false turns off RecyclerView's predictive pre-layout pass for item animations.
        return false;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Whatever part of dy the base class could not scroll goes to every over-scroll listener:
        // dy 30 with 12 consumed reports 18. Nothing is sent when the pass was fully consumed, and
        // the return value is the base result.
        int consumed = super.scrollVerticallyBy(dy, recycler, state);
        if (!CollectionUtils.isEmpty(mOverScrollListeners)) {
            int overConsumed = dy - consumed;
            if (overConsumed != 0) {
                for (OverScrollListener overScrollListener : mOverScrollListeners) {
                    overScrollListener.overScrollVerticallyBy(overConsumed);
                }
            }
        }
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int consumed = super.scrollHorizontallyBy(dx, recycler, state);
        if (!CollectionUtils.isEmpty(mOverScrollListeners)) {
            int overConsumed = dx - consumed;
            if (overConsumed != 0) {
                for (OverScrollListener overScrollListener : mOverScrollListeners) {
                    overScrollListener.overScrollHorizontallyBy(overConsumed);
                }
            }
        }
        return consumed;
    }

    @Override
    public void addOverScrollListener(OverScrollListener overScrollListener) {
        // Null is ignored, and a listener already present (by equals) is not added twice.
        if (overScrollListener == null) {
            return;
        }
        if (mOverScrollListeners == null) {
            mOverScrollListeners = new CopyOnWriteArrayList<>();
        }
        else if (mOverScrollListeners.contains(overScrollListener)) {
            return;
        }
        mOverScrollListeners.add(overScrollListener);
    }

    @Override
    public void removeOverScrollListener(OverScrollListener overScrollListener) {
        if (mOverScrollListeners == null || overScrollListener == null) {
            return;
        }
        mOverScrollListeners.remove(overScrollListener);
    }

    public void setDisableScrollWhenRequestChildFocus(boolean disable) {
        mDisableScrollWhenRequestChildFocus = disable;
    }

    @Override
    public boolean onRequestChildFocus(RecyclerView parent, RecyclerView.State state, View child, View focused) {
        // Returning true tells RecyclerView the focus request is handled, so it does not scroll to
        // bring the newly focused child into view.
        if (mDisableScrollWhenRequestChildFocus) {
            return true;
        }
        return super.onRequestChildFocus(parent, state, child, focused);
    }
}
