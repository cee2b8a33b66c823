/*
 * Extends StaggeredGridLayoutManager with over-scroll reporting and a smooth scroll that moves the
 * target item only as far as needed. Each vertical or horizontal scroll pass compares the
 * requested distance with what the base class consumed, and passes any remainder to every
 * registered OverScrollListener. Listeners are kept in a lazily created copy-on-write list that
 * ignores null and duplicates.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bytedance.common.utility.collection.CollectionUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link StaggeredGridLayoutManager} implementation that manages and can expose scrolling behaviour easier.
 * To use it, just replace {@link StaggeredGridLayoutManager} with
 * {@link ExtendStaggeredGridLayoutManager}.
 */
public class ExtendStaggeredGridLayoutManager extends StaggeredGridLayoutManager implements IOverScrollProvider {
    private CopyOnWriteArrayList<OverScrollListener> mOverScrollListeners;

    public ExtendStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public ExtendStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // dy -40 at the top edge with -15 consumed reports -25 to each listener. A fully consumed
        // pass reports nothing, and the return value is the base result.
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
        // Same remainder reporting for the horizontal axis: dx 50 with 50 consumed sends nothing.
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
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Each call builds a new scroller whose direction comes from this manager's own scroll
        // vector for the target; the position is not clamped.
        LinearSmoothScroller smoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        return ExtendStaggeredGridLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                    }

                    // With SNAP_TO_ANY the item moves only as far as needed to become fully
                    // visible, and not at all if it already is, instead of aligning to the start
                    // or end edge.
                    @Override
                    public int calculateDyToMakeVisible(View view, int snapPreference) {
                        // 忽略传入的snapPreference，始终按SNAP_TO_ANY计算
                        return super.calculateDyToMakeVisible(view, 0);
                    }
                };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false turns off the predictive pre-layout pass for item animations.
        return false;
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
        // Does nothing before the first add or for null.
        if (mOverScrollListeners == null || overScrollListener == null) {
            return;
        }
        mOverScrollListeners.remove(overScrollListener);
    }
}
