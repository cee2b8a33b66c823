/*
 * Wraps a MotionRecyclerView in the pull-to-refresh container and adapts the base pull, refresh
 * and reset logic to a RecyclerView. createRefreshableView builds the list, forwards its scroll
 * events to a caller-set listener, and turns top over-scrolls into a short pull of the container
 * that eases back to rest. Pull readiness comes from the first and last visible adapter positions.
 * When list extras are enabled, a second header loading layout lives inside the list: onRefreshing
 * swaps the outer header for it, and onReset swaps back. onRefreshComplete defers the base
 * completion to a posted task.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.common.utility.UIUtils;
import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.OverscrollHelper;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.internal.EmptyViewMethodAccessor;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.pulltorefresh.R;

/**
 * T is fixed by the subclass, but the default onCreateRefreshableView always builds a plain
 * MotionRecyclerView, so a subclass with a narrower T must override it.
 */
public abstract class PullToRefreshRecyclerViewBase<T extends MotionRecyclerView> extends
        PullToRefreshBase<T> {

    /**
     * Empty view inserted beside the list by setEmptyView; it is also moved by onScrollChanged
     * when mScrollEmptyView is false.
     */
    private View mEmptyView;

    /**
     * Loading layout placed inside the list as a header; it stays null when list extras are
     * disabled in XML.
     */
    private LoadingLayout mHeaderLoadingView;

    /**
     * 外层关联视图，其 translationY 不为 0 时不允许下拉刷新
     */
    protected View mAssociatedScrollView;

    /**
     * When false, onScrollChanged moves the empty view against this container's scroll so it stays
     * put on screen.
     */
    private boolean mScrollEmptyView = true;
    /**
     * Read from XML in handleStyledAttributes; it gates the in-list header in the proxy, refresh
     * and reset paths.
     */
    private boolean mListViewExtrasEnabled = true;

    /**
     * Shared by onRefreshComplete for both removeCallbacks and post, so several completion calls
     * made before it runs collapse into one.
     */
    final Runnable mOnCompeleteTask = new Runnable() {
        @Override
        public void run() {
            doOnRefreshCompelete();
        }
    };

    /**
     * Notified from onScrollChanged with this container's own scroll, not the list's item
     * scrolling.
     */
    private PullToRefreshAdapterViewBase.OnViewScrollListener mOnViewScrollListener;

    /**
     * Receives the list's scroll events through onScrolled and onScrollStateChanged.
     */
    private RecyclerView.OnScrollListener mOnScrollListener;

    public PullToRefreshRecyclerViewBase(Context context) {
        super(context);
    }

    public PullToRefreshRecyclerViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshRecyclerViewBase(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshRecyclerViewBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    protected final T createRefreshableView(Context context, AttributeSet attrs) {
        T view = onCreateRefreshableView(context, attrs);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                PullToRefreshRecyclerViewBase.this.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                PullToRefreshRecyclerViewBase.this.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Only top over-scrolls (negative deltaY) are handled; horizontal and downward
        // over-scrolls are ignored.
        view.addOverScrollListener(new OverScrollListener() {
            private Runnable mOverFlingRunnable;

            // Uses -1 as the "not yet computed" sentinel, so the ViewConfiguration lookup runs
            // only on the first over-scroll.
            private float mOverflingDistance = -1;

            @Override
            public void overScrollVerticallyBy(int deltaY) {
                if (deltaY >= 0) {
                    return;
                }

                // There is no handler while the view is detached, and the animation then has
                // nothing to post to.
                final Handler handler = PullToRefreshRecyclerViewBase.this.getHandler();
                if (handler == null) {
                    return;
                }

                // Cancels a fling-back still running from an earlier over-scroll, so only one
                // animation drives the container at a time.
                if (mOverFlingRunnable != null) {
                    handler.removeCallbacks(mOverFlingRunnable);
                }

                if (mOverflingDistance == -1) {
                    // Stored as a negative number so it scrolls the container up, the same
                    // direction as a pull from the start.
                    mOverflingDistance = -ViewConfiguration
                            .get(PullToRefreshRecyclerViewBase.this.getContext())
                            .getScaledOverflingDistance();
                }

                // Captured once, so every animation frame reports the touch state from when the
                // over-scroll began.
                final boolean isTouch = mRefreshableView.getScrollState()
                        == RecyclerView.SCROLL_STATE_DRAGGING;

                // Fling the refreshable view to a negative scroll, before it slowly goes
                // back to 0 in #pullEvent()
                mOverFlingRunnable = new Runnable() {

                    private static final int FRAME_DURATION = 16;

                    // Used as a duration in milliseconds: the ratio reaches 1 after 100 ms.
                    private float mFlingDistance = 100f;
                    private long mFlingStartTime;

                    @Override
                    public void run() {
                        // The start time is taken on the first frame, not when the runnable is
                        // created, so the 16 ms post delay does not eat into the animation.
                        if (mFlingStartTime == 0) {
                            mFlingStartTime = AnimationUtils.currentAnimationTimeMillis();
                        }

                        float percent = ((AnimationUtils.currentAnimationTimeMillis()
                                - mFlingStartTime) / mFlingDistance);

                        final float interpolatedRatio;
                        // If the clock reads earlier than the start time, the ratio is forced to
                        // 1, which ends the animation.
                        if (percent < 0) {
                            interpolatedRatio = 1f;
                        } else {
                            interpolatedRatio = Math.min(percent, 1f);
                        }

                        // Linear ease from the overfling distance back to 0. For example, with a
                        // distance of -40 and 50 ms elapsed, the ratio is 0.5 and the scroll value
                        // is -20.
                        int newScrollValue = (int) (mOverflingDistance * (1 - interpolatedRatio));

                        // The two vertical arguments (1 and newScrollValue - 1) add up to
                        // newScrollValue.
                        OverscrollHelper.overScrollBy(PullToRefreshRecyclerViewBase.this,
                                0, 0,
                                1, newScrollValue - 1,
                                isTouch);
                        // Reposts about every frame until the ratio reaches 1; the last frame
                        // passes a scroll value of 0.
                        if (interpolatedRatio < 1f) {
                            handler.postDelayed(this, FRAME_DURATION);
                        }
                    }

                };
                handler.postDelayed(mOverFlingRunnable, 16);

                // Applies the raw over-scroll right away; the posted runnable then takes over on
                // the next frame.
                OverscrollHelper.overScrollBy(PullToRefreshRecyclerViewBase.this,
                        0, 0,
                        1, deltaY - 1,
                        isTouch);
            }

            @Override
            public void overScrollHorizontallyBy(int deltaX) {

            }
        });

        return view;
    }

    /**
     * Overridable hook; subclasses that override it should call super, or the listener set with
     * setOnScrollListener stops receiving events.
     */
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrolled(recyclerView, dx, dy);
        }
    }

    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(recyclerView, newState);
        }
    }


    public void setAdapter(RecyclerView.Adapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    /**
     * Inserts the empty view into this container at the list's index, which pushes the list one
     * slot later. The view is first detached from any old parent. Its layout params are converted,
     * with MATCH_PARENT on both axes as the fallback. A null view skips insertion but still clears
     * the accessor and the stored field.
     */
    public final void setEmptyView(View newEmptyView) {
        if (null != newEmptyView) {
            newEmptyView.setClickable(true);

            int refreshableIndex = UIUtils.getIndexInParent(mRefreshableView);
            // A negative index means the list is not a child of this container, so the view is not
            // added.
            if (refreshableIndex >= 0) {
                ViewParent newEmptyViewParent = newEmptyView.getParent();
                if (null != newEmptyViewParent && newEmptyViewParent instanceof ViewGroup) {
                    ((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
                }

                LinearLayout.LayoutParams lp = PullToRefreshAdapterViewBase
                        .convertEmptyViewLayoutParams(newEmptyView.getLayoutParams());
                if (lp != null) {
                    addViewInternal(newEmptyView, refreshableIndex, lp);
                } else {
                    addViewInternal(newEmptyView, refreshableIndex,
                            new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }

        // Only list views that implement EmptyViewMethodAccessor are told about the empty view.
        if (mRefreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(newEmptyView);
        }

        mEmptyView = newEmptyView;
    }

    public final void setOnScrollListener(RecyclerView.OnScrollListener l) {
        mOnScrollListener = l;
    }

    public final void setOnViewScrollListener(PullToRefreshAdapterViewBase.OnViewScrollListener l) {
        mOnViewScrollListener = l;
    }

    public final void setScrollEmptyView(boolean scrollEmptyView) {
        mScrollEmptyView = scrollEmptyView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // For example, a container scroll of t = -50 moves the empty view by +50, cancelling the
        // motion.
        if (null != mEmptyView && !mScrollEmptyView) {
            mEmptyView.scrollTo(-l, -t);
        }
        if (null != mOnViewScrollListener) {
            mOnViewScrollListener.onViewScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setAssociatedScrollView(View associatedScrollView) {
        mAssociatedScrollView = associatedScrollView;
    }


    private boolean isFirstItemVisible() {
        // An empty or missing adapter counts as ready, so a blank list can still be pulled to
        // refresh.
        final RecyclerView.Adapter adapter = mRefreshableView.getAdapter();

        if (null == adapter || adapter.getItemCount() <= 0) {
            return true;
        } else {
            final int mostTop = getFirstVisiblePosition();
            // Only position 0 can be ready; any later first position returns false.
            if (mostTop == 0) {
                final View firstVisibleChild = mRefreshableView.getLayoutManager().getChildAt(mostTop);
                // When an associated view is set, its translationY alone decides readiness and the
                // child's top is not checked.
                if (mAssociatedScrollView != null) {
                    return mAssociatedScrollView.getTranslationY() == 0f;
                } else if (firstVisibleChild != null) {
                    // Ready only when the first child is not scrolled above the list's top edge.
                    return firstVisibleChild.getTop() >= mRefreshableView.getTop();
                }
            }
        }

        return false;
    }

    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = mRefreshableView.getAdapter();

        final int itemCount;

        if (null != adapter) {
            itemCount = adapter.getItemCount();
        } else {
            itemCount = 0;
        }

        if (itemCount <= 0) {
            return true;
        }

        final int lastVisiblePosition = getLastVisiblePosition();
        // Accepts the last visible position being either of the final two positions. For example,
        // with itemCount 10 the check passes for position 8 or 9.
        if (lastVisiblePosition >= itemCount - 1 - 1) {
            // Turns the adapter position into a child index, counted from the first visible
            // position.
            final int childIndex = lastVisiblePosition - getFirstVisiblePosition();
            final View lastVisibleChild = mRefreshableView.getChildAt(childIndex);
            if (lastVisibleChild != null) {
                // Ready only when that child's bottom is not below the list's bottom edge.
                return lastVisibleChild.getBottom() <= mRefreshableView.getBottom();
            }
        }

        return false;
    }

    /**
     * 默认创建 MotionRecyclerView，子类可覆盖
     *
     * @param context The Context to create the RefreshableView with
     * @param attrs   The AttributeSet to create the RefreshableView with
     * @return View that will be used as a refreshableView
     */
    @NonNull
    protected T onCreateRefreshableView(Context context, AttributeSet attrs) {
        MotionRecyclerView view = new MotionRecyclerView(context);
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter content
        // changes.
        view.setHasFixedSize(true);
        return (T) view;
    }

    protected int getFirstVisiblePosition() {
        return mRefreshableView != null ? mRefreshableView.getFirstVisiblePosition() : -1;
    }

    protected int getLastVisiblePosition() {
        return mRefreshableView != null ? mRefreshableView.getLastVisiblePosition() : -1;
    }

    @Override
    protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Adds the in-list header, so text and label changes made through the proxy reach both
        // header layouts.
        LoadingLayoutProxy proxy = super.createLoadingLayoutProxy(includeStart, includeEnd);

        if (mListViewExtrasEnabled) {
            final Mode mode = getMode();
            if (includeStart && mode.showHeaderLoadingLayout()) {
                proxy.addLayout(mHeaderLoadingView);
            }
        }

        return proxy;
    }

    @Override
    public void setSearchEnabled(boolean enabled, View.OnClickListener clickListener,
                                 OnDayNightThemeChangeListener listener) {
        super.setSearchEnabled(enabled, clickListener, listener);
        if (mHeaderLoadingView != null) {
            // Mirrors the setting onto the in-list header so both loading layouts look the same.
            mHeaderLoadingView.setSearchEnabled(enabled, clickListener, listener);
        }
    }

    @Override
    public void setExtraEnabled(boolean enabled) {
        super.setExtraEnabled(enabled);
        if (mHeaderLoadingView != null) {
            mHeaderLoadingView.setExtraEnabled(enabled);
        }
    }

    @Override
    protected void handleStyledAttributes(TypedArray a) {
        super.handleStyledAttributes(a);

        // Styleables from XML
        mListViewExtrasEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrListViewExtrasEnabled, true);

        if (mListViewExtrasEnabled) {

            // The header is wrapped in a FrameLayout so the loading layout can be centred
            // horizontally and hidden with GONE while its wrapper stays in the list.
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_HORIZONTAL);

            // Create Loading Views ready for use later
            FrameLayout frame = new FrameLayout(getContext());
            mHeaderLoadingView = createLoadingLayout(getContext(), Mode.PULL_FROM_START, a);
            mHeaderLoadingView.setVisibility(View.GONE);
            mHeaderLoadingView.addFlag(1);
            frame.addView(mHeaderLoadingView, lp);
            // Registered in the shared header list so that base-class updates that walk that list
            // also reach this layout.
            mHeaderLayoutList.add(mHeaderLoadingView);
            mRefreshableView.addHeaderView(frame);
            // Turns on scrolling while refreshing by default, but only when the XML does not set
            // that attribute itself.
            if (!a.hasValue(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled)) {
                setScrollingWhileRefreshingEnabled(true);
            }
        }
    }

    @Override
    protected void onRefreshing(final boolean doScroll, boolean smooth) {
        final RecyclerView.Adapter adapter = mRefreshableView.getAdapter();

        // Falls back to the base behaviour whenever the in-list header cannot be used.
        if (!mListViewExtrasEnabled || !getShowViewWhileRefreshing() || null == adapter) {
            super.onRefreshing(doScroll, smooth);
            return;
        }

        // Smooth is forced to false because the smooth scroll is done below, after the header
        // swap.
        super.onRefreshing(doScroll, false);

        final LoadingLayout originalLoadingLayout;
        final LoadingLayout listViewLoadingLayout;

        final int selection, scrollToY;
        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = null;
                listViewLoadingLayout = null;
                selection = 0;
                scrollToY = 0;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = mHeaderLoadingView;
                selection = 0;
                // For example, a scrollY of -120 with a header size of 120 gives 0, so the
                // container starts from where the pulled outer header left it.
                scrollToY = getScrollY() + getHeaderSize();
                break;
        }

        // Hide our original Loading View
        if (null != originalLoadingLayout && null != listViewLoadingLayout) {
            originalLoadingLayout.reset();
            originalLoadingLayout.hideAllViews();

            // Show the ListView Loading View and set it to refresh.
            listViewLoadingLayout.setVisibility(View.VISIBLE);
            listViewLoadingLayout.refreshing();

            if (doScroll) {
                // Turned off first, so the scrolls below do not make the base class change the
                // visibility of the outer header.
                disableLoadingLayoutVisibilityChanges();
                setHeaderScroll(scrollToY);
                // Keeps the in-list header at the top of the list while the container eases back
                // to 0, so it appears to carry on from the outer one.
                mRefreshableView.scrollToPosition(selection);
                smoothScrollTo(0);
            }
        }
    }

    @Override
    protected void onReset() {
        if (!mListViewExtrasEnabled) {
            super.onReset();
            return;
        }

        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int scrollToHeight, selection;
        final boolean scrollLvToEdge;

        switch (getCurrentMode()) {
            case MANUAL_REFRESH_ONLY:
            case PULL_FROM_END:
                originalLoadingLayout = null;
                listViewLoadingLayout = null;
                scrollToHeight = 0;
                selection = 0;
                scrollLvToEdge = false;
                break;
            case PULL_FROM_START:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = mHeaderLoadingView;
                scrollToHeight = -getHeaderSize();
                selection = 0;
                // Restores the position only when the list is at item 0 or 1; farther down,
                // jumping back would lose the user's place.
                scrollLvToEdge = Math.abs(mRefreshableView.getFirstVisiblePosition() - selection) <= 1;
                break;
        }

        if (null == originalLoadingLayout || null == listViewLoadingLayout) {
            super.onReset();
            return;
        }

        // If the ListView header loading layout is showing, then we need to
        // flip so that the original one is showing instead
        if (listViewLoadingLayout.getVisibility() == View.VISIBLE) {

            // Set our Original View to Visible
            originalLoadingLayout.showInvisibleViews();

            // Hide the ListView Header/Footer
            listViewLoadingLayout.setVisibility(View.GONE);
            listViewLoadingLayout.reset();

            // Scroll so our View is at the same Y as the ListView header/footer,
            // but only scroll if ListView is at the same selection.
            if (scrollLvToEdge && getState() != State.MANUAL_REFRESHING) {
                mRefreshableView.scrollToPosition(selection);
                setHeaderScroll(scrollToHeight);
            }
        }

        // Finally, call up to super
        super.onReset();
    }

    /**
     * Runs only through mOnCompeleteTask, so the base completion always happens on a later pass of
     * the UI thread's message loop.
     */
    void doOnRefreshCompelete() {
        super.onRefreshComplete();
    }

    public LoadingLayout getHeaderLoadingView() {
        return mHeaderLoadingView;
    }

    @Override
    public void onRefreshComplete() {
        // Calls made while not refreshing are ignored.
        if (isRefreshing()) {
            removeCallbacks(mOnCompeleteTask);
            post(mOnCompeleteTask);
        }
    }
}
