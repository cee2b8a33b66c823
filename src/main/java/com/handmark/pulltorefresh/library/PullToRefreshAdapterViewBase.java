/*
 * Fits the pull container to an AbsListView, which scrolls vertically. Readiness at each end is
 * judged from the list's first or last visible child against its padding, and a missing or empty
 * adapter counts as ready at both ends. The class also places an empty view where the list sits in
 * the container, and passes the container's scroll changes to an optional listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;

/** Pull to refresh over a list: ready to pull when its first or last item is fully shown. */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public interface OnViewScrollListener {
        void onViewScrollChanged(int l, int t, int oldl, int oldt);
    }

    private OnViewScrollListener mOnViewScrollListener;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshAdapterViewBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    /** The empty view's params as this container's, or null when it has none. */
    public static LinearLayout.LayoutParams convertEmptyViewLayoutParams(ViewGroup.LayoutParams lp) {
        // The copy constructor keeps the given width and height, so an empty view inflated with
        // plain params still fits this vertical LinearLayout.
        return lp == null ? null : new LinearLayout.LayoutParams(lp);
    }

    /** Puts the empty view in the refreshable view's place; the list shows it while empty. */
    public final void setEmptyView(View newEmptyView) {
        if (newEmptyView != null) {
            // The list's index is read before the empty view is moved, so the empty view is
            // inserted at the list's position.
            int index = UIUtils.getIndexInParent(mRefreshableView);
            if (newEmptyView.getParent() instanceof ViewGroup) {
                ((ViewGroup) newEmptyView.getParent()).removeView(newEmptyView);
            }
            LinearLayout.LayoutParams lp = convertEmptyViewLayoutParams(newEmptyView.getLayoutParams());
            // With no params, the empty view takes the list's own sizing: zero height and weight
            // 1, filling the space between the loading layouts.
            addViewInternal(newEmptyView, index, lp != null ? lp
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // A null view skips the insert above but is still passed on, which clears the list's empty
        // view. A list that implements EmptyViewMethodAccessor sends its own setEmptyView back
        // here, so the internal setter is used to avoid a loop.
        if (mRefreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
        } else {
            mRefreshableView.setEmptyView(newEmptyView);
        }
    }

    public final void setOnViewScrollListener(OnViewScrollListener listener) {
        mOnViewScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The container's scroll moves as its loading layouts are shown, so the listener sees pull
        // offsets as well as other scrolls.
        if (mOnViewScrollListener != null) {
            mOnViewScrollListener.onViewScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullStart() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View first = mRefreshableView.getChildAt(0);
        // The first visible row must be position 0 and not cut off. Example: with a top padding of
        // 8, a first child at top 8 is ready and one at top 2 is not.
        return mRefreshableView.getFirstVisiblePosition() == 0 && first != null
                && first.getTop() >= mRefreshableView.getListPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        Adapter adapter = mRefreshableView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
        // With 20 items, the last visible position must be 19 and its bottom must lie within the
        // height minus the bottom padding. Example: height 800 and padding 10 need a bottom of 790
        // or less.
        return mRefreshableView.getLastVisiblePosition() == adapter.getCount() - 1 && last != null
                && last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getListPaddingBottom();
    }
}
