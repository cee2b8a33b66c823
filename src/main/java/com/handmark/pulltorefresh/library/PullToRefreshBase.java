/*
 * Runs pull-to-refresh as a state machine over the LinearLayout's own vertical scroll offset.
 * onInterceptTouchEvent and onTouchEvent choose a direction once the finger passes the touch slop
 * vertically and the subclass reports it is at that edge. pullEvent then maps the distance to a
 * scroll and to PULL_TO_REFRESH or RELEASE_TO_REFRESH. setState stores each state, then hands it
 * to the current loading layout, onRefreshing or onReset. Every scroll, animated or not, passes
 * through setHeaderScroll, which clamps the offset and toggles which layout is visible. Subclasses
 * supply the refreshable view and the readiness checks, and may extend onRefreshing and onReset.
 */
package com.handmark.pulltorefresh.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;
import com.ss.android.pulltorefresh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical container of a header loading layout, the refreshable view and a footer loading
 * layout. The loading layouts sit outside the container's padding; pulling the refreshable view
 * past its edge scrolls the container to show one, and releasing it past the layout's size starts
 * a refresh, which calls the OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    /**
     * The finger's distance is divided by this, so the view moves half as far; setHeaderScroll
     * divides its clamp by it too.
     */
    static final float FRICTION = 2.0f;
    /**
     * Length of each smoothScrollTo animation.
     */
    static final int SMOOTH_SCROLL_DURATION_MS = 200;

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        /**
         * DISABLED and MANUAL_REFRESH_ONLY reject touch pulls, so in those modes a refresh can
         * only come from setRefreshing.
         */
        boolean permitsPullToRefresh() {
            return this == PULL_FROM_START || this == PULL_FROM_END || this == BOTH;
        }

        public boolean showHeaderLoadingLayout() {
            return this == PULL_FROM_START || this == BOTH;
        }

        public boolean showFooterLoadingLayout() {
            // MANUAL_REFRESH_ONLY reserves the footer, so a manual refresh in that mode shows and
            // scrolls to the footer layout.
            return this == PULL_FROM_END || this == BOTH || this == MANUAL_REFRESH_ONLY;
        }
    }

    public enum AnimationStyle {
        ROTATE
    }

    public enum Orientation {
        VERTICAL
    }

    public enum State {
        /**
         * In the code here, OVERSCROLLING is entered only from OverscrollHelper, MANUAL_REFRESHING
         * only from setRefreshing, and REFRESHING only on releasing a drag past the threshold.
         */
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Told the current night mode when the header's search bar is enabled, to style it. */
    public interface OnDayNightThemeChangeListener {
        void onDayNightThemeChanged(boolean nightMode);
    }

    protected T mRefreshableView;
    /**
     * Holds the container's header plus any copies a subclass adds, such as the list view's
     * in-list header.
     */
    protected final List<LoadingLayout> mHeaderLayoutList = new ArrayList<>();
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private Mode mMode = Mode.PULL_FROM_START;
    /**
     * The side of the pull or refresh in progress, always PULL_FROM_START or PULL_FROM_END after a
     * drag. For BOTH it starts at PULL_FROM_START; for other modes it is the mode itself until a
     * drag chooses a side.
     */
    private Mode mCurrentMode;
    private State mState = State.RESET;
    /**
     * When false, touches during a refresh are consumed, so the content under them can't scroll.
     */
    private boolean mScrollingWhileRefreshingEnabled;
    /**
     * When false, a refresh scrolls to 0 instead of keeping the loading layout in view.
     */
    private boolean mShowViewWhileRefreshing = true;
    /**
     * Cleared by disableLoadingLayoutVisibilityChanges so setHeaderScroll leaves visibility alone;
     * onReset turns it back on.
     */
    private boolean mLayoutVisibilityChangesEnabled = true;
    private boolean mIsBeingDragged;
    /**
     * Y at ACTION_DOWN, the origin of the pull distance. mLastMotionX is set only on down and is
     * the reference for the horizontal check.
     */
    private float mInitialMotionY;
    private float mLastMotionX;
    private float mLastMotionY;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * The running scroll animation; each new smoothScrollTo cancels it before starting its own.
     */
    private ValueAnimator mScrollAnimator;

    public PullToRefreshBase(Context context) {
        // Goes through the Mode constructor with a null mode, which keeps the default
        // PULL_FROM_START.
        this(context, null, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, Mode mode) {
        this(context, mode, null);
    }

    public PullToRefreshBase(Context context, Mode mode, AnimationStyle animStyle) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (mode != null) {
            mMode = mode;
        }
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
        // The refreshable view is created first and added between the two layouts, giving the
        // child order header, view, footer.
        mRefreshableView = createRefreshableView(context, attrs);
        mHeaderLayout = createLoadingLayout(context, Mode.PULL_FROM_START, a);
        mFooterLayout = createLoadingLayout(context, Mode.PULL_FROM_END, a);
        mHeaderLayoutList.add(mHeaderLayout);
        // Each loading layout is exactly its content height; the refreshable view takes the rest
        // by weight.
        super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderLayout.getContentSize()));
        super.addView(mRefreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mFooterLayout.getContentSize()));
        // Read before handleStyledAttributes, so a subclass can replace this default there, as the
        // list view does.
        mScrollingWhileRefreshingEnabled = a.getBoolean(R.styleable.PullToRefresh_ptrScrollingWhileRefreshingEnabled, false);
        handleStyledAttributes(a);
        a.recycle();
        // Runs last because the padding it sets depends on the layouts' sizes.
        updateUIForMode();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public abstract Orientation getPullToRefreshScrollDirection();

    /** Reads the subclass's own attributes; the refreshable view exists by then. */
    protected void handleStyledAttributes(TypedArray a) {
    }

    protected LoadingLayout createLoadingLayout(Context context, Mode mode, TypedArray attrs) {
        // Only PULL_FROM_END gives true, so every other mode builds the start-side layout.
        return new LoadingLayout(context, mode == Mode.PULL_FROM_END);
    }

    protected LoadingLayoutProxy createLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        // A side that the mode hides is left out, so labels set through the proxy reach only
        // layouts that can be shown.
        if (includeStart && mMode.showHeaderLoadingLayout()) {
            proxy.addLayout(mHeaderLayout);
        }
        if (includeEnd && mMode.showFooterLoadingLayout()) {
            proxy.addLayout(mFooterLayout);
        }
        return proxy;
    }

    /** Reaches every loading layout of the current mode, to set their labels. */
    public LoadingLayoutProxy getLoadingLayoutProxy() {
        return createLoadingLayoutProxy(true, true);
    }

    protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final State getState() {
        return mState;
    }

    public final boolean isRefreshing() {
        return mState == State.REFRESHING || mState == State.MANUAL_REFRESHING;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final void setScrollingWhileRefreshingEnabled(boolean enabled) {
        mScrollingWhileRefreshingEnabled = enabled;
    }

    public final boolean getShowViewWhileRefreshing() {
        return mShowViewWhileRefreshing;
    }

    public final void setShowViewWhileRefreshing(boolean show) {
        mShowViewWhileRefreshing = show;
    }

    public void setSearchEnabled(boolean enabled, View.OnClickListener clickListener,
                                 OnDayNightThemeChangeListener listener) {
        // Only the container's header is changed, not any copies in mHeaderLayoutList.
        mHeaderLayout.setSearchEnabled(enabled, clickListener, listener);
    }

    public void setExtraEnabled(boolean enabled) {
        mHeaderLayout.setExtraEnabled(enabled);
    }

    /** Shows the refreshing state as if pulled, and calls the listener. */
    public final void setRefreshing(boolean doScroll) {
        // Has no effect during a refresh. With doScroll false, the layout is marked refreshing and
        // the listener is called without moving the container.
        if (!isRefreshing()) {
            setState(State.MANUAL_REFRESHING, doScroll);
        }
    }

    public void onRefreshComplete() {
        // Does nothing unless refreshing, so a late or repeated call can't reset a pull that is
        // still in progress.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    protected final LoadingLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    protected final LoadingLayout getFooterLayout() {
        return mFooterLayout;
    }

    protected final int getHeaderSize() {
        return mHeaderLayout.getContentSize();
    }

    protected final int getFooterSize() {
        return mFooterLayout.getContentSize();
    }

    protected final void disableLoadingLayoutVisibilityChanges() {
        mLayoutVisibilityChangesEnabled = false;
    }

    final void setState(State state, boolean... params) {
        // The state is stored before the dispatch, so isRefreshing is already true inside
        // onRefreshing and callRefreshListener.
        mState = state;
        switch (state) {
            case RESET:
                onReset();
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
            case MANUAL_REFRESHING:
                // doScroll defaults to true when no flag is passed, and the scroll here is always
                // animated.
                onRefreshing(params.length == 0 || params[0], true);
                break;
            // PULL_TO_REFRESH and RELEASE_TO_REFRESH reach the layout above; OVERSCROLLING only
            // records the state, since OverscrollHelper scrolls the view itself.
            default:
                break;
        }
    }

    /** Shows the loading layout of the current mode in its refreshing state and calls the listener. */
    protected void onRefreshing(boolean doScroll, boolean smooth) {
        currentLayout().refreshing();
        if (!doScroll) {
            callRefreshListener();
            return;
        }
        // Example: a 100px header pulled from the start gives -100, showing the whole header, and
        // an 80px footer gives 80. When the view is hidden while refreshing, the target is 0.
        int target = !mShowViewWhileRefreshing ? 0
                : mCurrentMode == Mode.PULL_FROM_START ? -getHeaderSize() : getFooterSize();
        if (smooth) {
            // The listener runs when the scroll ends, and not at all if another scroll cancels
            // this one first.
            smoothScrollTo(target, this::callRefreshListener);
        } else {
            setHeaderScroll(target);
            callRefreshListener();
        }
    }

    protected void onReset() {
        mIsBeingDragged = false;
        mLayoutVisibilityChangesEnabled = true;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        // The scroll back runs with visibility changes re-enabled, so both layouts turn invisible
        // when it reaches 0.
        smoothScrollTo(0);
    }

    private void callRefreshListener() {
        // isRefreshing is checked again, so a refresh that has already ended before a deferred
        // call does not call the listener.
        if (mOnRefreshListener != null && isRefreshing()) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    private LoadingLayout currentLayout() {
        // Any mode other than PULL_FROM_START, MANUAL_REFRESH_ONLY included, maps to the footer.
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    /** Scrolls the container: a negative value shows that much of the header, a positive the footer. */
    protected final void setHeaderScroll(int value) {
        // Example: a height of 1000 with a 100px header and an 80px footer gives round(max(1000,
        // 180) / 2) = 500, so the scroll stays within -500..500.
        int max = Math.round(Math.max(getHeight(), getHeaderSize() + getFooterSize()) / FRICTION);
        value = Math.max(-max, Math.min(max, value));
        if (mLayoutVisibilityChangesEnabled) {
            // A layout is visible only while it is scrolled into view; at 0 both are invisible.
            mHeaderLayout.setVisibility(value < 0 ? VISIBLE : INVISIBLE);
            mFooterLayout.setVisibility(value > 0 ? VISIBLE : INVISIBLE);
        }
        // Scrolling the container, not resizing it, brings the padding-hidden layouts into view.
        scrollTo(0, value);
    }

    protected final void smoothScrollTo(int value) {
        smoothScrollTo(value, null);
    }

    private void smoothScrollTo(int value, final Runnable onDone) {
        if (mScrollAnimator != null) {
            mScrollAnimator.cancel();
        }
        // It starts from the current scroll, so a scroll that interrupts another carries on
        // without a jump.
        mScrollAnimator = ValueAnimator.ofInt(getScrollY(), value).setDuration(SMOOTH_SCROLL_DURATION_MS);
        // Each frame goes through setHeaderScroll, so clamping and visibility apply during the
        // animation too.
        mScrollAnimator.addUpdateListener(animation -> setHeaderScroll((Integer) animation.getAnimatedValue()));
        if (onDone != null) {
            mScrollAnimator.addListener(new AnimatorListenerAdapter() {
                // cancel() also calls onAnimationEnd, so this flag keeps a cancelled scroll from
                // running onDone.
                private boolean mCanceled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    mCanceled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!mCanceled) {
                        onDone.run();
                    }
                }
            });
        }
        mScrollAnimator.start();
    }

    private void updateUIForMode() {
        mCurrentMode = mMode != Mode.BOTH ? mMode : Mode.PULL_FROM_START;
        // Negative padding puts each shown loading layout outside the container's bounds. Example:
        // a 100px header gives a top padding of -100, and scrolling to -100 reveals it.
        setPadding(0, mMode.showHeaderLoadingLayout() ? -getHeaderSize() : 0,
                0, mMode.showFooterLoadingLayout() ? -getFooterSize() : 0);
        setHeaderScroll(0);
    }

    private boolean isReadyForPull() {
        // Checked on ACTION_DOWN, so the container claims a touch only when some enabled edge is
        // ready.
        return mMode.showHeaderLoadingLayout() && isReadyForPullStart()
                || mMode.showFooterLoadingLayout() && isReadyForPullEnd();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // In DISABLED and MANUAL_REFRESH_ONLY, every touch passes through to the children.
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsBeingDragged = false;
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the child while a refresh blocks
                // scrolling.
                if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
                    return true;
                }
                if (!mIsBeingDragged) {
                    startDragIfPulled(event);
                }
                break;
            default:
                // UP, CANCEL and other actions end the drag, so the next gesture starts over.
                mIsBeingDragged = false;
                break;
        }
        // Once a drag starts, the rest of the gesture goes to onTouchEvent instead of the child.
        return mIsBeingDragged;
    }

    private void startDragIfPulled(MotionEvent event) {
        float diff = event.getY() - mLastMotionY;
        // Needs vertical movement beyond the slop and larger than the horizontal movement.
        // Example: with a slop of 8, dy 12 and dx 5 passes, while dy 12 and dx 15 is ignored.
        if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= Math.abs(event.getX() - mLastMotionX)) {
            return;
        }
        // A downward move (positive diff) at a ready top picks the header; an upward move at a
        // ready bottom picks the footer.
        if (diff > 0 && mMode.showHeaderLoadingLayout() && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (diff < 0 && mMode.showFooterLoadingLayout() && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            return;
        }
        // mInitialMotionY is left as it was, so the distance pullEvent uses includes the slop
        // already moved.
        mLastMotionY = event.getY();
        mIsBeingDragged = true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!mMode.permitsPullToRefresh()) {
            return false;
        }
        if (!mScrollingWhileRefreshingEnabled && isRefreshing()) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = mInitialMotionY = event.getY();
                mLastMotionX = event.getX();
                // Returning false here means the rest of this gesture won't reach this method, so
                // a pull can then only start through interception.
                return isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    startDragIfPulled(event);
                }
                if (mIsBeingDragged) {
                    mLastMotionY = event.getY();
                    pullEvent();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                // A refresh starts only when released past the threshold with a listener set;
                // otherwise the container resets and scrolls back.
                if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
                    setState(State.REFRESHING, true);
                } else if (isRefreshing()) {
                    // A drag made during a refresh (when scrolling is allowed) scrolls back to 0,
                    // but the refresh continues.
                    smoothScrollTo(0);
                } else {
                    setState(State.RESET);
                }
                return true;
            default:
                return false;
        }
    }

    /** Follows the finger at half its distance, and moves between pull and release states. */
    private void pullEvent() {
        boolean start = mCurrentMode == Mode.PULL_FROM_START;
        // Positive when the finger has moved up since ACTION_DOWN.
        float distance = mInitialMotionY - mLastMotionY;
        // Only movement toward the chosen edge counts. Example: pulling from the start with the
        // finger 300px down gives distance -300 and value -150; moving back above the start point
        // clamps to 0.
        int value = Math.round((start ? Math.min(distance, 0) : Math.max(distance, 0)) / FRICTION);
        setHeaderScroll(value);
        // At 0 or during a refresh, only the scroll changes and the state is kept.
        if (value == 0 || isRefreshing()) {
            return;
        }
        // Example: with a 100px header, -80 gives PULL_TO_REFRESH and -120 gives
        // RELEASE_TO_REFRESH.
        State state = Math.abs(value) <= (start ? getHeaderSize() : getFooterSize())
                ? State.PULL_TO_REFRESH : State.RELEASE_TO_REFRESH;
        // setState runs only on a change, so the layout's pullToRefresh or releaseToRefresh is
        // called once per crossing, not on every move.
        if (mState != state) {
            setState(state);
        }
    }
}
