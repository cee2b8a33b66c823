/*
 * Pull-to-refresh RecyclerView whose list is laid out as a vertical staggered grid. It reuses the
 * base MotionRecyclerView and adds an ExtendStaggeredGridLayoutManager with two spans and gap
 * handling turned off. setSpanCount changes the column count at runtime, and isReachBottom checks
 * whether any column's last visible item has fully come into view.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshStaggeredGridRecyclerView extends PullToRefreshRecyclerViewBase<MotionRecyclerView> {

    /**
     * Number of columns used until setSpanCount changes it.
     */
    private static final int DEFAULT_SPAN_COUNT = 2;

    public PullToRefreshStaggeredGridRecyclerView(Context context) {
        super(context);
    }

    public PullToRefreshStaggeredGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshStaggeredGridRecyclerView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
    }

    public PullToRefreshStaggeredGridRecyclerView(Context context, PullToRefreshBase.Mode mode,
            PullToRefreshBase.AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @NonNull
    @Override
    protected MotionRecyclerView onCreateRefreshableView(Context context, AttributeSet attrs) {
        MotionRecyclerView defView = super.onCreateRefreshableView(context, attrs);
        ExtendStaggeredGridLayoutManager layoutManager = new ExtendStaggeredGridLayoutManager(DEFAULT_SPAN_COUNT,
                StaggeredGridLayoutManager.VERTICAL);
        // With GAP_HANDLING_NONE the layout manager does not move items to close gaps between
        // columns.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        defView.setLayoutManager(layoutManager);
        return defView;
    }

    /**
     * Does nothing when the layout manager is not staggered or the count is unchanged, which
     * avoids a needless relayout.
     */
    public void setSpanCount(int spanCount) {
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            if (gridLayoutManager.getSpanCount() != spanCount) {
                gridLayoutManager.setSpanCount(spanCount);
            }
        }
    }

    /**
     * Assumes the layout manager is a StaggeredGridLayoutManager. Passing null makes it allocate
     * an array with one entry per span.
     */
    public boolean isReachBottom() {
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRefreshableView.getLayoutManager();
        int[] lastItemPositions = layoutManager.findLastVisibleItemPositions(null);
        for (int i = 0; i < lastItemPositions.length; i++) {
            View view = layoutManager.findViewByPosition(lastItemPositions[i]);
            // Returns true as soon as any column's last visible item ends at or above the list's
            // bottom edge. A position with no attached view gives null and is skipped.
            if (view != null && view.getBottom() <= mRefreshableView.getBottom()) {
                return true;
            }
        }
        return false;
    }
}
