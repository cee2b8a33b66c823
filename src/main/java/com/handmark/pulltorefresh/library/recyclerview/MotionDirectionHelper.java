/*
 * Intercepts a view's touch stream to detect vertical drag direction and, when the callback claims
 * a direction, moves content itself instead of letting the view handle it. dispatchTouchEvent runs
 * before the view's normal dispatch. On a claimed direction change it sends the view a CANCEL,
 * then routes each later MOVE of that gesture to Callback.onScrollOffset and feeds a
 * VelocityTracker. When the gesture ends, the velocity picks the top or bottom edge, and the
 * OverScroller animates there while computeScroll reports each position through onScrollTo. If
 * onScrollOffset declines at a configured edge, a synthetic DOWN hands the rest of the gesture
 * back to the view.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

public final class MotionDirectionHelper {

    /**
     * Passes an event to the host view's own dispatch without going through this helper; used for
     * the synthetic CANCEL and DOWN events.
     */
    public interface SuperDispatchTouchAction {
        boolean onCall(MotionEvent event);
    }

    /**
     * Hooks the host supplies; every default returns false or 0, so a callback that overrides
     * nothing never claims a gesture.
     */
    public static abstract class Callback {
        /**
         * UNKNOW means no direction detected yet in this gesture, and RESET means detection was
         * cleared so the next direction is reported again; only UP and DOWN, being greater than
         * RESET, reach onDirectionChanged.
         */
        public static final int MOTION_DIRECTION_UNKNOW = -1;
        public static final int MOTION_DIRECTION_RESET = 0;
        public static final int MOTION_DIRECTION_UP = 1;
        public static final int MOTION_DIRECTION_DOWN = 2;

        /**
         * 正在滚动时，手指滑动时，先会调用该函数用来判断是否要进行滚动
         * @param dy
         * @return
         */
        public boolean onScrollOffset(int dy) {
            return false;
        }

        /**
         * 滚动到指定位置的回调
         * @param y
         */
        public void onScrollTo(int y) {
        }

        /**
         * 该回调用来判断是否在滚动中立即消耗
         * @param view
         * @param motionDirection
         * @return
         */
        public boolean onDirectionChanged(View view, int motionDirection) {
            return false;
        }

        /**
         * 底部边界位置，与top边界一同做滚动的起点和终点
         * @return
         */
        public int getBottomEdge() {
            return 0;
        }

        /**
         * top边界位置，与bottom边界一同做滚动的起点和终点
         * @return
         */
        public int getTopEdge() {
            return 0;
        }

        /**
         * 当前绘制位置
         * @return
         */
        public int getCurY() {
            return 0;
        }
    }

    /**
     * Bit set of RE_TAKEOVER_EDGE_TYPE_* flags; 0 disables handing the gesture back at an edge.
     */
    private int mReTakeOverTouchEdgeType;
    private final SuperDispatchTouchAction mSuperDispatchTouchAction;
    /**
     * TOP is bit value 1 and BOTTOM is 2, and they can be combined with OR.
     */
    public  static final int RE_TAKEOVER_EDGE_TYPE_BOOTOM = 0x1 << 1;
    public  static final int RE_TAKEOVER_EDGE_TYPE_TOP = 0x1 << 0;

    private Callback mCallback;
    private final View mView;
    /**
     * Obtained lazily on dispatch and recycled on detach; fed only with moves of a claimed
     * gesture.
     */
    VelocityTracker mVelocityTracker;
    final OverScroller mScroller;
    private float mLastDownY;
    /**
     * Raw Y of the previous MOVE, or Integer.MIN_VALUE before the first move of a gesture; the
     * difference from it is the dy given to onScrollOffset.
     */
    private int mLastMoveY = Integer.MIN_VALUE;
    private int mLastMotionDirection = Callback.MOTION_DIRECTION_UNKNOW;
    /**
     * Down time of the gesture the callback claimed, or -1 when none, so a claim never spills into
     * a later gesture.
     */
    private long mConsumedMotionEventDownTime = -1;
    private int mTouchSlop;
    /**
     * View-local Y, unlike the raw fields; cleared once the finger moves past touch slop or when
     * the gesture ends.
     */
    private int mLastReTakeOverDownY = Integer.MIN_VALUE;  //上一次重接管的down点y的值

    /**
     * Without a scroller, falls back to one with a decelerate-quint interpolator; on detach the
     * tracker is recycled and any animation stopped, and the tracker is re-obtained on the next
     * dispatch.
     */
    public MotionDirectionHelper(@NonNull Context context, @NonNull View view, OverScroller scroller, @NonNull SuperDispatchTouchAction superDispatchTouchAction) {
        mView = view;
        if (scroller == null) {
            mScroller = new OverScroller(
                    context, AnimationUtils.loadInterpolator(context, android.R.interpolator.decelerate_quint));
        } else {
            mScroller = scroller;
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mSuperDispatchTouchAction = superDispatchTouchAction;
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                if (mScroller != null) {
                    mScroller.abortAnimation();
                }
            }
        });

    }

    /**
     * 当滚动到{@link #mReTakeOverTouchEdgeType}指定的边界时，是否重新接管后续的touch事件
     * 仅当 Callback.onScrollOffset 返回false的情况下，并且滚动到指定{@link #mReTakeOverTouchEdgeType}边界才会触发一次
     * @param type
     */
    public void setReTakeOverTouchEventEdgeType(int type) {
        mReTakeOverTouchEdgeType = type;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Returns true when the helper consumed the event and the host must not dispatch it further.
     * Every MOVE returns from inside its case, while DOWN, UP, CANCEL and other actions fall
     * through to the end-of-gesture reset below.
     */
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        if (mCallback == null)  {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        switch(action) {
            case MotionEvent.ACTION_DOWN:
                mLastDownY = ev.getRawY();
                mVelocityTracker.clear();
                break;
            case MotionEvent.ACTION_MOVE:
            {
                if (mLastReTakeOverDownY != Integer.MIN_VALUE && Math.abs(ev.getY() - mLastReTakeOverDownY) > mTouchSlop) {
                    //一旦移动距离超过阈值，需要将这个缓存值重置掉
                    mLastReTakeOverDownY = Integer.MIN_VALUE;
                }
                final float rawY = ev.getRawY();
                if (isConsumedEvent(ev)) {
                    if (mLastMoveY != Integer.MIN_VALUE) {
                        final float eventY = ev.getY();
                        final float eventX = ev.getX();
                        // Temporarily moves the event to raw Y so the tracker measures the same
                        // screen coordinates as mLastMoveY, then restores it.
                        ev.setLocation(eventX, rawY);
                        mVelocityTracker.addMovement(ev);
                        ev.setLocation(eventX, eventY);
                        // E.g. raw Y 500 after 480 gives dy 20 (finger moving down). A false
                        // return ends the claim, so later moves go through direction detection
                        // again.
                        if (!mCallback.onScrollOffset((int)rawY - mLastMoveY)) {
                            resetMotionDirection();
                            mConsumedMotionEventDownTime = -1L;
                            //检测是否滚动到指定边界，如果是，重新接管后续的touch事件
                            if (mSuperDispatchTouchAction != null &&
                                    mReTakeOverTouchEdgeType != 0) {
                                boolean takeOverTouchEvent = false;
                                // Top is tried first and bottom only when top did not match; a
                                // match needs getCurY to equal the edge exactly.
                                if ((mReTakeOverTouchEdgeType & RE_TAKEOVER_EDGE_TYPE_TOP) == RE_TAKEOVER_EDGE_TYPE_TOP) {
                                    takeOverTouchEvent = (mCallback.getTopEdge() == mCallback.getCurY());
                                }
                                if (!takeOverTouchEvent && (mReTakeOverTouchEdgeType & RE_TAKEOVER_EDGE_TYPE_BOOTOM) == RE_TAKEOVER_EDGE_TYPE_BOOTOM) {
                                    takeOverTouchEvent = (mCallback.getBottomEdge() == mCallback.getCurY());
                                }
                                if (takeOverTouchEvent) {
                                    // Replays this move as a DOWN so the view starts its own
                                    // gesture from here; the helper still returns true for this
                                    // event.
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                    mSuperDispatchTouchAction.onCall(ev);
                                    ev.setAction(action);
                                    mLastReTakeOverDownY = (int) eventY;
                                }
                            }
                        }
                    }
                    mLastMoveY = (int) rawY;
                    return true;
                } else {
                    // Unclaimed moves: find the direction and report it only when it becomes UP or
                    // DOWN and differs from the last one.
                    int motionDirection = Callback.MOTION_DIRECTION_RESET;

                    if (mLastMotionDirection == Callback.MOTION_DIRECTION_UNKNOW) {
                        //根据Down点判断屏幕的move方向
                        float dy = rawY - mLastDownY;
                        // E.g. with touch slop 8, a move of 5 pixels from the down point stays
                        // UNKNOW, while -10 yields UP.
                        if (Math.abs(dy) >= mTouchSlop) {
                            motionDirection = dy > 0 ? Callback.MOTION_DIRECTION_DOWN : Callback.MOTION_DIRECTION_UP;
                        } else {
                            motionDirection = mLastMotionDirection;
                        }
                    } else if (mLastMoveY == Integer.MIN_VALUE || rawY == mLastMoveY)  {
                        //跟上一次的方向一致
                        motionDirection = mLastMotionDirection;
                    } else {
                        //根据最后一次判断屏幕的move方向
                        motionDirection = (rawY - mLastMoveY) > 0 ? Callback.MOTION_DIRECTION_DOWN : Callback.MOTION_DIRECTION_UP;
                    }

                    mLastMoveY = (int)rawY;
                    // After resetMotionDirection the stored direction is RESET, so a move in the
                    // same direction counts as a change and is reported again.
                    if (motionDirection > Callback.MOTION_DIRECTION_RESET && motionDirection != mLastMotionDirection) {
                        mLastMotionDirection = motionDirection;
                        if (mCallback.onDirectionChanged(mView, motionDirection)) {
                            // Claims the rest of this gesture by its down time; the CANCEL lets
                            // the view end its own handling before the helper takes over.
                            mConsumedMotionEventDownTime = ev.getDownTime();
                            if (mSuperDispatchTouchAction != null) {
                                //移动方向发生变化，分发一个cancel事件
                                ev.setAction(MotionEvent.ACTION_CANCEL);
                                mSuperDispatchTouchAction.onCall(ev);
                                ev.setAction(action);
                            }
                            mScroller.abortAnimation();
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        // A claimed gesture ended, so the helper flings toward an edge in pixels per second. This
        // runs before the reset below so smoothScrollToEdge can still read the last direction when
        // velocity is zero.
        if (action != MotionEvent.ACTION_DOWN && isConsumedEvent(ev)) {
            mVelocityTracker.computeCurrentVelocity(1000);
            smoothScrollToEdge(mVelocityTracker.getYVelocity());
            mVelocityTracker.clear();
        }

        mLastMoveY = Integer.MIN_VALUE;
        mLastMotionDirection = Callback.MOTION_DIRECTION_UNKNOW;
        mConsumedMotionEventDownTime = -1;
        // If the finger lifted without passing touch slop since a re-take-over, the view's
        // synthetic gesture is closed with a CANCEL and the UP is swallowed.
        if (action == MotionEvent.ACTION_UP
                && mLastReTakeOverDownY != Integer.MIN_VALUE  && mSuperDispatchTouchAction != null) {
            //结束重新接管，分发一个cancel事件
            ev.setAction(MotionEvent.ACTION_CANCEL);
            mSuperDispatchTouchAction.onCall(ev);
            ev.setAction(action);
            mLastReTakeOverDownY = Integer.MIN_VALUE;
            return true;
        }
        mLastReTakeOverDownY = Integer.MIN_VALUE;
        return false;
    }

    /**
     * Matches only events of the claimed gesture by down time; -1 or 0 never matches.
     */
    private boolean isConsumedEvent(MotionEvent ev) {
        return mConsumedMotionEventDownTime > 0 && mConsumedMotionEventDownTime == ev.getDownTime();
    }

    /**
     * A known direction becomes RESET but UNKNOW is left alone, so an undetected gesture still
     * waits for touch slop.
     */
    public void resetMotionDirection() {
        //重置方向，使其可以重新获取方向
        mLastMotionDirection = mLastMotionDirection != Callback.MOTION_DIRECTION_UNKNOW ? Callback.MOTION_DIRECTION_RESET : Callback.MOTION_DIRECTION_UNKNOW;
    }

    /**
     * Called from the host view's computeScroll; posts another frame until the scroller finishes.
     */
    public void computeScroll() {
        if (!mScroller.computeScrollOffset()) {
            return;
        }
        boolean needsInvalidate = !mScroller.isFinished();

        if (mCallback != null) {
            mCallback.onScrollTo(mScroller.getCurrY());
        }

        if (needsInvalidate) {
            ViewCompat.postInvalidateOnAnimation(mView);
        }
    }

    public boolean isScrolling() {
        return !mScroller.isFinished();
    }

    /**
     * 将内容滚动到顶部或者底部
     *
     * @return true表示有滚动事件，false表示没有.
     */
    public boolean smoothScrollToEdge(float velocityY) {
        // Returns false without a callback or when already at the chosen edge.
        if (mCallback == null) {
            return false;
        }
        mScroller.abortAnimation();

        int destinationY = 0;
        int bottom = mCallback.getBottomEdge();
        int top = mCallback.getTopEdge();
        int currY = mCallback.getCurY();

        final boolean scrollToTop;

        // With no velocity, follows the last direction, else the nearer half: top 0, bottom 400
        // and currY 150 lie below midpoint 200, so it goes to top. Negative (upward) velocity goes
        // to top.
        if (velocityY == 0) {
            if (mLastMotionDirection == Callback.MOTION_DIRECTION_DOWN || mLastMotionDirection == Callback.MOTION_DIRECTION_UP) {
                scrollToTop = mLastMotionDirection == Callback.MOTION_DIRECTION_UP;
            } else {
                scrollToTop = currY < (bottom + top) / 2;
            }
        } else {
            scrollToTop = velocityY < 0;
        }

        destinationY = scrollToTop ? top : bottom;
        int offsetY = destinationY - currY;

        if (offsetY == 0) {
            return false;
        }

        int duration = 0;
        if (velocityY != 0) {
            // Float division despite the int offset: offset 200 at -2000 px/s gives 4 * round(100)
            // = 400 ms. The result is clamped to 300..600 ms, so zero velocity animates in 300 ms.
            duration = 4 * Math.round(1000 * Math.abs(offsetY / velocityY));
        }

        mScroller.startScroll(0, currY, 0, offsetY,  Math.min(Math.max(duration, 300), 600));
        ViewCompat.postInvalidateOnAnimation(mView);

        return true;
    }
}
