/*
 * Scrolls this vertical layout's own content by up to the header height, then hands touches and
 * flings to a StickyContentView once the header is fully scrolled off. dispatchTouchEvent decides
 * at each down whether this layout is in control, and at the dividing line it re-sends cancel,
 * down and move so a downward drag comes back here. onInterceptTouchEvent and onTouchEvent move
 * the scroll offset; when the header is hidden and the finger moves up, they synthesize events so
 * the content view takes over. Flings from either side run on one OverScroller, and computeScroll
 * passes the remaining speed to the content view once the offset reaches the header height.
 * isTopHidden, isInControl and the last and initial touch Y are shared by all these paths.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.bytedance.article.common.utils.RecursionGuard;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.UIUtils;

/**
 * 管理头部区域滑动的布局：头部收起前由本布局处理滑动，
 * 头部收起后将触摸事件和惯性滑动交给 {@link StickyContentView}。
 */
public class StickyHeaderLayout extends LinearLayout {

    /**
     * Writes to logcat under TAG only when Logger.debug() is true.
     */
    public static void log(String msg) {
        if (Logger.debug()) {
            Log.d(TAG, msg);
        }
    }

    // 头部高度
    private int mTopViewHeight;

    // 手指触摸event相关
    private int mTouchSlop;
    /**
     * Both are density-scaled pixels per second; doFling drops speeds below the minimum and clamps
     * speeds above the maximum.
     */
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    /**
     * Set once the finger has moved more than touch slop from mInitY, and reset on down, up and
     * cancel.
     */
    private boolean mDragging;
    /**
     * Y of the previous event, used for incremental scroll deltas; slop checks use mInitY instead.
     */
    private float mLastY;
    /**
     * Exists only between a consumed ACTION_DOWN and the following UP or CANCEL in
     * dispatchTouchEvent; onTouchEvent reads it on ACTION_UP.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * True while a gesture whose down was consumed is in progress; fling() ignores list flings
     * during that time.
     */
    private boolean isTouching = false;
    private OverScroller mScroller;


    // 分界线处理
    private boolean isTopHidden = false;
    /**
     * Wraps the synthetic down and move in onTouchEvent: that block runs only when tryEnter
     * returns true, and exit runs in a finally.
     */
    private RecursionGuard mGuard = new RecursionGuard();

    private static final String TAG = "FeedSlideBar";

    // StickyContentView 和HeaderLayout关联关系
    private StickyContentView mStickyContentView;

    // 是否由本布局接管滑动
    private boolean isInControl = true;

    /**
     * When false, onTouchEvent re-dispatches the live event as a down at the finger's real
     * position, with no offset and no clamping into the child.
     */
    private boolean enalbePreventErrorTouch = true;

    /**
     * Slop and fling velocities come from ViewConfiguration, so they scale with screen density.
     */
    public StickyHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        // 处理scroll相关
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void enablePreventErrorTouch(boolean enable) {
        this.enalbePreventErrorTouch = enable;
    }

    /**
     * A header of height 0 counts as hidden even before any scrollTo call.
     */
    public boolean isHeaderHidden() {
        return isTopHidden || mTopViewHeight == 0;
    }

    /**
     * Stops both this layout's scroller and the content view's fling, so neither keeps moving
     * after a new touch or a new fling.
     */
    private void stopFling() {
        if (mStickyContentView != null) {
            mStickyContentView.tryStopFling();
        }
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    /**
     * Jumps to offset 0 with no animation; scrollTo recomputes isTopHidden, and control returns to
     * this layout before the content view is notified.
     */
    public void gotoTopWithoutScroll() {
        stopFling();
        scrollTo(getScrollX(), 0);
        isInControl = true;
        if (mStickyContentView != null) {
            mStickyContentView.onGotoTop();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mStickyContentView != null) {
            mStickyContentView.onSizeChanged(h, mTopViewHeight);
        }
    }

    /**
     * Negative heights become 0; isTopHidden is only recomputed on the next scrollTo call.
     */
    public void setTopViewHeight(int topViewHeight) {
        mTopViewHeight = Math.max(0, topViewHeight);
    }


    public void setStickContentView(@NonNull StickyContentView stickContentView) {
        this.mStickyContentView = stickContentView;
    }

    /**
     * Children's requests to stop interception are ignored, so onInterceptTouchEvent keeps seeing
     * every move.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                stopFling();
                // While the header shows, this layout always takes control at a down; with the
                // header hidden, control goes to the content unless the content is at its top, in
                // which case the previous value stands.
                if (!isTopHidden) {
                    isInControl = true;
                } else if (!mStickyContentView.isScrollToTopNow()) {
                    isInControl = false;
                }
                mLastY = y;
                mInitY = y;
                break;
            case MotionEvent.ACTION_MOVE: {
                float diff = y - mLastY;
                // At the dividing line, a downward move cancels the children's gesture and
                // re-dispatches a down shifted up by slop plus 1dp. The real move then already
                // exceeds slop: with slop 8px and 1dp = 3px, the down lands at y-11, the move is
                // 11px away, and onInterceptTouchEvent claims it.
                if (!isInControl && onDivideLine() && isScrollDown(diff)) {
                    log("dispatch ActionCancel and ActionDown start");
                    isInControl = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    dispatchTouchEvent(cancel);
                    cancel.recycle();

                    MotionEvent down = MotionEvent.obtain(ev);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    down.offsetLocation(0, -(mTouchSlop + UIUtils.dip2Px(getContext(), 1)));
                    // The real move is forwarded only if the synthetic down was consumed, and the
                    // down's result replaces normal dispatch for this event.
                    boolean consumeDown = dispatchTouchEvent(down);
                    down.recycle();

                    if (consumeDown) {
                        MotionEvent move = MotionEvent.obtain(ev);
                        move.setAction(MotionEvent.ACTION_MOVE);
                        dispatchTouchEvent(move);
                        move.recycle();
                    }
                    log("dispatch ActionCancel and ActionDown end");
                    return consumeDown;
                }

            }
            break;
        }


        // Velocity tracking starts only when a down is consumed, takes every move, and ends on up
        // or cancel. Synthetic events dispatched recursively are tracked as well.
        boolean result = super.dispatchTouchEvent(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouching = false;
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_DOWN:
                if (result) {
                    isTouching = true;
                    initVelocityTrackerIfNotExists();
                    addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                addMovement(ev);
                break;
        }

        return result;
    }

    /**
     * Header fully scrolled off and content at its top; only there can a downward drag move back
     * from the content to this layout.
     */
    private boolean onDivideLine() {
        return mStickyContentView.isScrollToTopNow() && isTopHidden;
    }

    private boolean isScrollDown(float diff) {
        return diff > 0;
    }

    private boolean isScrollUp(float diff) {
        return diff < 0;
    }

    /**
     * Y of the last down; slop is measured from here, not from mLastY.
     */
    private float mInitY;


    /**
     * Claims a move only after it passes touch slop from the down point. It never claims one when
     * the offset is 0 and the finger moves down. Otherwise it claims the move when the header has
     * height and is either not hidden, or at the dividing line with the finger moving down.
     * Claiming a move also takes control.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        boolean result = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastY = y;
                mInitY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                float ofY = y - mInitY;
                if (Math.abs(ofY) > mTouchSlop) {
                    mDragging = true;
                    // 头部完全展开且向下滑动时不拦截
                    if (getScrollY() == 0 && isScrollDown(ofY)) {
                        if (!isInControl) {
                            isInControl = true;
                        }
                        // Returns false, so at offset 0 a pull-down stays with the children.
                        return result;
                    }

                    // 头部未收起，或处于分界线且向下滑动时拦截事件，且头部视图高度大于0
                    if (mTopViewHeight > 0 && (!isTopHidden || (onDivideLine() && isScrollDown(ofY)))) {
                        if (!isInControl) {
                            isInControl = true;
                        }
                        log("onInterceptTouchEvent , mLastY :" + mLastY + " ,   y :" + y);
                        mLastY = y; // 将上次的位移设置为当前位移
                        result = true;
                    }
                }

                break;
            }
        }

        return result;
    }

    /**
     * Moves the event vertically into the slidable child's bounds so a synthetic down lands on it.
     * With top 200 and bottom 800, y=150 becomes 201 and y=900 becomes 799. It does nothing when
     * the child is missing, its top is negative, or it has no height.
     */
    private void ensureChildTouchEvent(MotionEvent ev) {
        if (mStickyContentView == null || mStickyContentView.getSlidableChild() == null) {
            return;
        }
        View slidableChild = mStickyContentView.getSlidableChild();
        if (!(slidableChild.getTop() >= 0 && slidableChild.getTop() < slidableChild.getBottom())) {
            // invalid view, skip
            return;
        }

        float evY = ev.getY();
        evY = evY < slidableChild.getTop() ? slidableChild.getTop() + 1 : evY;
        evY = evY > slidableChild.getBottom() ? slidableChild.getBottom() - 1 : evY;
        ev.offsetLocation(0, evY - ev.getY());
    }

    /**
     * 以分界线界定滑动事件：
     * <p>
     * 分界线上方由本布局接管滑动事件，
     * <p>
     * 分界线下方由listview接管滑动事件。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        int velocityY;
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastY = y;
                mInitY = y;
                mDragging = false;
                // Returning true on down makes this view receive the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dis = y - mLastY;
                if (!mDragging && Math.abs(y - mInitY) > mTouchSlop) {
                    mDragging = true;
                }

                if (mDragging) {
                    int scrollX = 0;
                    // Content moves opposite to the offset: a finger moving up 20px gives
                    // scrollBy(0, 20), and scrollTo clamps the result to [0, header height].
                    int scrollY = (int) -dis;
                    scrollBy(scrollX, scrollY);
                    // 头部已收起且向上滑动时，将事件转交给子view
                    if (isTopHidden && isScrollUp(dis)) {
                        // The synthetic cancel clears mDragging and stops the scroller before the
                        // gesture is handed to the content.
                        isInControl = false;
                        MotionEvent cancelEvent = MotionEvent.obtain(event);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                        needClearMovement = false;
                        onTouchEvent(cancelEvent);
                        needClearMovement = true;
                        cancelEvent.recycle();

                        if (enalbePreventErrorTouch) {
                            if (mGuard.tryEnter()) {
                                try {
                                    log("onTouchEvent ActionDown start");
                                    MotionEvent downEvent = MotionEvent.obtain(event);
                                    downEvent.setAction(MotionEvent.ACTION_DOWN);
                                    // The down is shifted below the finger by slop plus 1dp, so
                                    // the real move at y is already past slop. It is then clamped
                                    // into the child so the child receives it.
                                    downEvent.offsetLocation(0, mTouchSlop + UIUtils.dip2Px(getContext(), 1));
                                    ensureChildTouchEvent(downEvent);
                                    boolean consumeDown = dispatchTouchEvent(downEvent);
                                    downEvent.recycle();
                                    log("onTouchEvent ActionDown end");

                                    if (consumeDown) {
                                        log("onTouchEvent ActionMove start");
                                        event.setAction(MotionEvent.ACTION_MOVE);
                                        dispatchTouchEvent(event);
                                        log("onTouchEvent ActionMove end");
                                    }
                                } finally {
                                    mGuard.exit();
                                }
                            }
                        } else {
                            event.setAction(MotionEvent.ACTION_DOWN);
                            dispatchTouchEvent(event);
                        }
                    }
                }
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP: {
                mDragging = false;
                // Speed is in pixels per second, capped at the maximum. The sign is flipped
                // because a finger flicking up at -3000 must scroll the offset up, so doFling
                // receives 3000.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    doFling(-velocityY); // velocityY is reverse
                }
            }
            break;
        }
        // Every action except down, which returned true earlier, also goes through
        // LinearLayout.onTouchEvent.
        return super.onTouchEvent(event);
    }

    /**
     * From listview's fling.
     */
    public void fling(int velocityY) {
        // Flings from the content are ignored while a finger is down on this layout.
        if (isTouching) {
            return;
        }
        log("fling from listView");
        doFling(velocityY);
    }

    /**
     * Speeds below the minimum are dropped, and speeds above the maximum are clamped with their
     * sign kept. The fling runs from 0 to the header height plus the content's fling range, so it
     * can pass the header height, where computeScroll hands it over.
     */
    private void doFling(int velocityY) {
        if (Math.abs(velocityY) < mMinimumVelocity) {
            log("velocityY : " + velocityY + "   is less than " + mMinimumVelocity + "  , ignore it");
            return;
        }
        if (Math.abs(velocityY) > mMaximumVelocity) {
            velocityY = (int) (mMaximumVelocity * Math.signum(velocityY));
        }
        stopFling();

        if (velocityY > 0) {
            log("fling down : " + velocityY);
        } else if (velocityY < 0) {
            log("fling up : " + velocityY);
        }

        int flingRange = mStickyContentView == null ? 0 : mStickyContentView.getFlingYRange();
        int maxY = mTopViewHeight;
        // Saturates instead of overflowing: header 300 and range 2000 give 2300, while a range
        // near Integer.MAX_VALUE gives Integer.MAX_VALUE.
        maxY = flingRange < (Integer.MAX_VALUE - maxY) ? flingRange + maxY : Integer.MAX_VALUE;

        mScroller.fling(0, getScrollY(), 0, velocityY,
                0, 0, 0, maxY);
        if (mStickyContentView.isScrollToTopNow()) {
            mStickyContentView.confirmScrollToTop();
        }

        log("startFling");

        // Makes computeScroll run on the next animation frame.
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * <p>
     *
     * @param x Not change for the x.
     * @param y scroll to the y, clamped to [0, mTopViewHeight].
     */
    @Override
    public void scrollTo(int x, int y) {
        // isTopHidden is recomputed even when the clamped offset does not change.
        y = Math.max(0, y);
        y = Math.min(mTopViewHeight, y);
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        isTopHidden = mTopViewHeight == 0 || getScrollY() == mTopViewHeight;
    }

    private boolean needClearMovement = true;

    /**
     * The scroller's current speed, truncated to int and bounded to plus or minus the maximum
     * fling velocity.
     */
    private int getCappedCurVelocity() {
        int currVelocity = (int) mScroller.getCurrVelocity();
        return Math.max(Math.min(currVelocity, mMaximumVelocity), -mMaximumVelocity);
    }

    /**
     * The scroller's remaining speed is offered to the content view when it moves down from an
     * offset already at the header height (header 300, oldY 300, currentY 340). If the content
     * accepts, this fling stops and control passes to the content; otherwise the offset follows
     * the scroller.
     */
    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            int oldY = getScrollY();
            int currentY = mScroller.getCurrY();
            // We take the last y velocity to check if it exceeds the limit.
            if (mStickyContentView != null && currentY > oldY && oldY >= mTopViewHeight) {
                int finalVelocityY = getCappedCurVelocity();
                if (finalVelocityY != 0 && mStickyContentView.tryFling(finalVelocityY)) {
                    // Stop fling.
                    mScroller.forceFinished(true);
                    if (isInControl) {
                        isInControl = false;
                    }
                    return;
                }
            }

            // Any movement of the offset while the content is in control takes control back.
            if (!isInControl && oldY != currentY) {
                mStickyContentView.isScrollToTopNow();
                isInControl = true;
            }
            scrollTo(0, mScroller.getCurrY());
            // Requests another frame, so computeScroll keeps running until the scroller finishes.
            postInvalidate();
        }
    }


    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void addMovement(MotionEvent event) {
        if (event == null) {
            return;
        }
        // Moves that arrive without a tracker, after an unconsumed down, are skipped.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(event);
        }
    }


    /**
     * Callbacks this layout uses to drive the content below the header: fling handoff and range,
     * top-of-content checks, stopping its fling, the target child for synthetic downs, and
     * go-to-top and size notifications.
     */
    public interface StickyContentView {

        /**
         * A true return means the content took the fling; this layout then stops its own scroller
         * and gives up control.
         */
        boolean tryFling(int velocityY);

        /**
         * Added to the header height to form the maximum offset in doFling.
         */
        int getFlingYRange();

        boolean isScrollToTopNow();

        void confirmScrollToTop();

        void tryStopFling();

        View getSlidableChild();

        void onGotoTop();

        // size changed
        void onSizeChanged(int height, int topViewHeight);
    }
}
