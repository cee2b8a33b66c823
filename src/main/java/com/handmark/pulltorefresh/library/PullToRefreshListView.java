/*
 * Supplies the ListView for the pull container. When list extras are on, it also puts loading
 * layouts inside the list: a header frame added at init and a footer frame attached on the first
 * setAdapter. For a refresh over a non-empty adapter, onRefreshing hides the container's layout,
 * shows the list's copy and scrolls the list to that edge. onReset undoes this, and if the list is
 * still at that edge it hands the refresh view back to the container so the scroll away is smooth.
 * The inner list also passes its over-scroll calls to an optional listener and then to
 * OverscrollHelper.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.pulltorefresh.R;

/**
 * Pull to refresh over a ListView. With list extras on (the default), a copy of the header loading
 * layout sits in the list, and takes over from the container's while refreshing, so the list can
 * scroll with it.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    /** Sees the list's over-scroll calls, with their raw arguments. */
    public interface OverScrollByListener {
        void overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                          int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
    }

    /**
     * The in-list copies of the loading layouts; these fields stay null when list extras are off.
     */
    private LoadingLayout mHeaderLoadingView;
    private LoadingLayout mFooterLoadingView;
    private boolean mListViewExtrasEnabled;
    /**
     * Holds the footer copy; InternalListView adds it as a list footer the first time an adapter
     * is set.
     */
    protected FrameLayout mLvFooterLoadingFrame;
    protected OverScrollByListener mOverScrollListener;

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    public void setOverScrollListener(OverScrollByListener listener) {
        mOverScrollListener = listener;
    }

    @Override
    protected final ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView lv = createListView(context, attrs);
        lv.setId(android.R.id.list);
        return lv;
    }

    protected ListView createListView(Context context, AttributeSet attrs) {
        return new InternalListView(context, attrs);
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);
        // This runs inside the base constructor. Because these fields have no initializers, the
        // values set here are kept once the constructor finishes.
        mListViewExtrasEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, true);
        if (!mListViewExtrasEnabled) {
            return;
        }
        FrameLayout frame = new FrameLayout(getContext());
        mHeaderLoadingView = addListLoadingLayout(frame, Mode.PULL_FROM_START, a);
        mHeaderLayoutList.add(mHeaderLoadingView);
        // Added as a non-selectable header during init, before any adapter is set.
        mRefreshableView.addHeaderView(frame, null, false);
        mLvFooterLoadingFrame = new FrameLayout(getContext());
        mFooterLoadingView = addListLoadingLayout(mLvFooterLoadingFrame, Mode.PULL_FROM_END, a);
        // When the attribute isn't given, scrolling during a refresh is switched on, replacing the
        // base default read just before.
        if (!a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
            setScrollingWhileRefreshingEnabled(true);
        }
    }

    private LoadingLayout addListLoadingLayout(FrameLayout frame, Mode mode, TypedArray a) {
        LoadingLayout layout = createLoadingLayout(getContext(), mode, a);
        // Hidden until a refresh hands the loading display over to it.
        layout.setVisibility(View.GONE);
        frame.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        return layout;
    }

    @Override
    protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);
        // The in-list copies get the same labels as the container's layouts, so the text doesn't
        // change when they swap.
        if (mListViewExtrasEnabled && includeStart && getMode().showHeaderLoadingLayout()) {
            proxy.addLayout(mHeaderLoadingView);
        }
        if (mListViewExtrasEnabled && includeEnd && getMode().showFooterLoadingLayout()) {
            proxy.addLayout(mFooterLoadingView);
        }
        return proxy;
    }

    /** While refreshing, the list's own copy of the loading layout shows instead of the container's. */
    @Override
    protected void onRefreshing(boolean doScroll, boolean smooth) {
        ListAdapter adapter = mRefreshableView.getAdapter();
        // Falls back to the container's layout when extras are off, the view isn't kept in view
        // while refreshing, or there are no rows.
        if (!mListViewExtrasEnabled || !getShowViewWhileRefreshing() || adapter == null || adapter.isEmpty()) {
            super.onRefreshing(doScroll, smooth);
            return;
        }
        // The base call jumps straight to the loading layout, without animation, and calls the
        // listener; the scroll is then redone below.
        super.onRefreshing(doScroll, false);
        boolean start = getCurrentMode() == Mode.PULL_FROM_START;
        LoadingLayout original = start ? getHeaderLayout() : getFooterLayout();
        LoadingLayout inList = start ? mHeaderLoadingView : mFooterLoadingView;
        // The current scroll is offset by the layout size, which the in-list copy now fills.
        // Example: after the jump to -100 with a 100px header this gives 0, where the list's
        // header frame takes the same place on screen.
        int scrollToY = start ? getScrollY() + getHeaderSize() : getScrollY() - getFooterSize();
        original.reset();
        // The container's layout is reset and its views hidden; onReset shows them again with
        // showInvisibleViews.
        original.hideAllViews();
        inList.setVisibility(View.VISIBLE);
        inList.refreshing();
        if (doScroll) {
            // Stops setHeaderScroll from changing visibility, so the hidden container layouts stay
            // hidden until onReset turns it back on.
            disableLoadingLayoutVisibilityChanges();
            setHeaderScroll(scrollToY);
            // Moves the list to its first or last position, where the in-list copy sits, before
            // animating back to 0.
            mRefreshableView.setSelection(start ? 0 : adapter.getCount() - 1);
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onReset() {
        boolean start = getCurrentMode() == Mode.PULL_FROM_START;
        LoadingLayout inList = start ? mHeaderLoadingView : mFooterLoadingView;
        // The extras check comes first, so a null in-list copy is never read. The block runs only
        // if the copy took over during this refresh.
        if (mListViewExtrasEnabled && inList.getVisibility() == View.VISIBLE) {
            int last = mRefreshableView.getCount() - 1;
            int selection = start ? 0 : last;
            // True when the visible edge is within one position of the target. Example: a first
            // visible position of 1 against a selection of 0.
            boolean atEdge = Math.abs((start ? mRefreshableView.getFirstVisiblePosition()
                    : mRefreshableView.getLastVisiblePosition()) - selection) <= 1;
            (start ? getHeaderLayout() : getFooterLayout()).showInvisibleViews();
            inList.setVisibility(View.GONE);
            inList.reset();
            // After a pull refresh that is still at the edge, the container's layout is scrolled
            // fully back into view in place of the list's copy, so the base reset below animates
            // it away instead of making the list jump.
            if (atEdge && getState() != State.MANUAL_REFRESHING) {
                mRefreshableView.setSelection(selection);
                setHeaderScroll(start ? -getHeaderSize() : getFooterSize());
            }
        }
        // Runs last: it resets both container layouts and scrolls back to 0.
        super.onReset();
    }

    protected class InternalListView extends ListView implements EmptyViewMethodAccessor {
        /**
         * Stops the footer frame from being added again on later setAdapter calls.
         */
        private boolean mAddedLvFooter;

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            // The footer is added before the adapter is set, and only when extras created the
            // frame.
            if (mLvFooterLoadingFrame != null && !mAddedLvFooter) {
                addFooterView(mLvFooterLoadingFrame, null, false);
                mAddedLvFooter = true;
            }
            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // The public call goes through the container, which moves the view into its own layout
            // and then calls setEmptyViewInternal.
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Reaches ListView's own setEmptyView, skipping the redirect above.
            super.setEmptyView(emptyView);
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                       int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            if (mOverScrollListener != null) {
                // The listener gets the raw arguments before the list applies the over-scroll.
                mOverScrollListener.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
            boolean result = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
            // Reported after the list's own handling so the container can follow a fling's
            // over-scroll; the list's result is returned unchanged.
            OverscrollHelper.overScrollBy(PullToRefreshListView.this, deltaX, scrollX, deltaY, scrollY, isTouchEvent);
            return result;
        }
    }
}
