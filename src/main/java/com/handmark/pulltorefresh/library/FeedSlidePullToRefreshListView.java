/*
 * Supplies a pull-to-refresh list whose inner ListView reaches into private AbsListView fling
 * machinery by reflection so callers can start or stop flings, hides the top edge glow, and
 * reports top-edge over-scrolls to an OnOverScrolledListener. init looks up and caches the
 * reflective handles when each list is built, with the Method handles held statically and shared
 * by every instance. canFling and tryFling then choose between the public fling API on Lollipop
 * and later and the reflective path on older releases. overScrollBy records each step's delta and
 * range, which onOverScrolled later passes on, and turns an upward move at the very top into a
 * fling velocity for the listener.
 */
package com.handmark.pulltorefresh.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ListView;
import android.widget.OverScroller;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FeedSlidePullToRefreshListView extends PullToRefreshSectionListView {
    /**
     * True on API 21 and later, where AbsListView offers a public fling(int), so tryFling does not
     * need the reflective path.
     */
    private static final boolean ABOVE_LOLLIPOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public FeedSlidePullToRefreshListView(Context context) {
        super(context);
    }

    public FeedSlidePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedSlidePullToRefreshListView(Context context, Mode mode) {
        super(context, mode);
    }

    public FeedSlidePullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
        super(context, mode, style);
    }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        // Replaces the parent's list with MyListViewV9 so the fling and over-scroll hooks below
        // are the ones attached to this wrapper.
        return new MyListViewV9(context, attrs);
    }

    /**
     * Inner (non-static) list view; it shares the static reflective Method handles declared at the
     * bottom of the outer class.
     */
    public class MyListViewV9 extends InternalListView {
        private static final int ASSUME_FPS = 60;
        private static final String TAG = "MyListViewV9";
        /**
         * Scroller owned by the platform's fling runnable, read only for its current velocity;
         * null when the reflection in init fails.
         */
        private OverScroller mOverScroller;
        /**
         * The AbsListView's own private fling runnable, the target of the reflective start and
         * endFling calls.
         */
        private Object mFlingRunnable;
        /**
         * Uptime in milliseconds of the previous overScrollBy call; it starts at zero, so the
         * first estimate in overScrollBy divides by the time since boot and comes out close to
         * zero.
         */
        private long mLastOverScrollTime;
        /**
         * Delta and range from the latest overScrollBy, forwarded by onOverScrolled because that
         * callback does not receive them itself.
         */
        int mLastDeltaY;
        int mLastScrollRangeY;
        /**
         * Observer for top-edge flings and over-scroll steps; when null, overScrollBy and
         * onOverScrolled skip all listener work.
         */
        OnOverScrolledListener<MyListViewV9> mOverScrolledListener;

        public MyListViewV9(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MyListViewV9(Context context) {
            super(context, null);
            init();
        }

        @SuppressLint("NewApi")
        protected void init() {
            setFriction(ViewConfiguration.getScrollFriction());
            // Runs before the reflection below and catches its own errors, so the top glow is
            // replaced even if the fling lookups fail.
            setTopEdgeTransparent();
            try {
                // Reads the private mFlingRunnable field of this AbsListView; if it holds null,
                // reading mScroller from it throws and the catch clears the handles.
                Field mFlingRunnableField = AbsListView.class.getDeclaredField("mFlingRunnable");
                mFlingRunnableField.setAccessible(true);
                mFlingRunnable = mFlingRunnableField.get(this);
                Class<?> FlingRunnableClass = Class.forName("android.widget.AbsListView$FlingRunnable");
                // The Method handles are static, so this lookup runs only until one instance
                // succeeds; later instances reuse them.
                if(mStartMethod == null) {
                    mStartMethod = FlingRunnableClass.getDeclaredMethod("start", int.class);
                    mStartMethod.setAccessible(true);
                }
                if(mEndFling == null){
                    mEndFling = FlingRunnableClass.getDeclaredMethod("endFling");
                    mEndFling.setAccessible(true);
                }
                Field mScroller = FlingRunnableClass.getDeclaredField("mScroller");
                mScroller.setAccessible(true);
                // Pulls the OverScroller out of the runnable so overScrollBy can read its live
                // velocity.
                mOverScroller = (OverScroller) mScroller.get(mFlingRunnable);
                if (mReportScrollStateChangeMethod == null) {
                    mReportScrollStateChangeMethod = AbsListView.class.getDeclaredMethod("reportScrollStateChange", int.class);
                    mReportScrollStateChangeMethod.setAccessible(true);
                }
            }catch (Throwable e){
                e.printStackTrace();
                mOverScroller = null;
                mFlingRunnable = null;
                mStartMethod = null;
                mReportScrollStateChangeMethod = null;
                if (Logger.debug()) {
                    Logger.d(TAG, "init, exception:" + Log.getStackTraceString(e));
                }
            }
        }


        /**
         * Stops a running fling by invoking the runnable's endFling; does nothing when that handle
         * was never found, and logs rather than throws on failure.
         */
        public void tryStopFling(){
            if (mEndFling != null) {
                try {
                    mEndFling.invoke(mFlingRunnable);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (Logger.debug()) {
                        Logger.d(TAG, "stopFling, exception:" + Log.getStackTraceString(e));
                    }
                }
            }

        }

        /**
         * Starts a fling and returns whether one was started. Before Lollipop it first reports
         * SCROLL_STATE_FLING to scroll listeners and then starts the private runnable; a failing
         * invoke returns false.
         */
        @SuppressLint("NewApi")
        public boolean tryFling(int initialVelocity) {
            if(!canFling()){
                return false;
            }
            if (ABOVE_LOLLIPOP) {
                fling(initialVelocity);
            } else if (mReportScrollStateChangeMethod != null && mStartMethod != null) {
                try {
                    mReportScrollStateChangeMethod.invoke(this, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                    mStartMethod.invoke(mFlingRunnable, initialVelocity);
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (Logger.debug()) {
                        Logger.d(TAG, "tryFling, exception:" + Log.getStackTraceString(e));
                    }
                    return false;
                }
            } else {
                return false;
            }
            return true;
        }

        /**
         * True when the public fling API exists or all three reflective pieces were found;
         * tryFling starts with this same check.
         */
        public boolean canFling() {
            return (mFlingRunnable != null && mReportScrollStateChangeMethod != null
                    && mStartMethod != null) || ABOVE_LOLLIPOP;
        }

        public void setOnOverScrolledListener(OnOverScrolledListener<MyListViewV9> onOverScrolledListener) {
            mOverScrolledListener = onOverScrolledListener;
        }

        /**
         * Lets the list over-scroll even when its content fits, so short lists still reach
         * overScrollBy at the top.
         */
        public void setOverScrollAlways() {
            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }

        /**
         * When reached through super.overScrollBy, this runs after the step is applied, so
         * mLastDeltaY and mLastScrollRangeY hold that same step's values.
         */
        @Override
        protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
                                      boolean clampedY) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            if (mOverScrolledListener != null) {
                mOverScrolledListener.onOverScrolled(this, scrollY, clampedY, mLastDeltaY, mLastScrollRangeY);
            }
        }

        /**
         * Records the step, stops further upward over-scroll once the view is already past its
         * top, and turns an upward move at the top into a fling velocity for the listener before
         * the platform applies the step.
         */
        @SuppressLint("NewApi")
        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                       int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                       boolean isTouchEvent) {
            mLastDeltaY = deltaY;
            mLastScrollRangeY = scrollRangeY;
            // Moving upward while already over-scrolled above the top: a zero limit keeps super
            // from pushing the view any further past the edge.
            if (deltaY < 0 && scrollY < 0) {
                maxOverScrollY = 0;
            }
            // Only an upward step with the first row visible and no existing over-scroll counts as
            // hitting the top.
            if (mOverScrolledListener != null && deltaY < 0 && getFirstVisiblePosition() == 0 && scrollY == 0) {
                int velocityY = 0;
                if (mOverScroller != null) {
                    // getCurrVelocity is a non-negative magnitude; negating it gives the same
                    // upward sign as deltaY.
                    velocityY = (int) -mOverScroller.getCurrVelocity();
                    if (Logger.debug()) {
                        Logger.d(TAG, "overScrollBy:canUseOverScroller: " + velocityY);
                    }
                }
                // Example: deltaY -20 with 16 ms since the last call gives 65000 * -20 / 16 =
                // -81250; the product is int, the division long, and the cast returns it to int. A
                // zero duration leaves the velocity at 0.
                if (velocityY == 0) {
                    // Estimate the velocity from the time since the last over-scroll
                    long duration = SystemClock.uptimeMillis() - mLastOverScrollTime;
                    if (duration != 0) {
                        velocityY = (int) (65000 * deltaY / duration);
                    }
                }
                // A zero velocity sends no fling to the listener.
                if (velocityY != 0) {
                    mOverScrolledListener.fling(velocityY, isTouchEvent);
                }
                if (Logger.debug()) {
                    Logger.d(TAG, "overScrollBy:" + deltaY + "/" + scrollY + "/" + scrollRangeY + "/" + velocityY);
                }
            }
            // Updated on every call, not only at the top, so the next estimate measures the gap
            // between consecutive steps.
            mLastOverScrollTime = SystemClock.uptimeMillis();
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }


        /**
         * Makes the top over-scroll glow invisible: before Lollipop it swaps the glow and edge
         * drawables inside the existing EdgeEffect for fully transparent ColorDrawables; from
         * Lollipop on it replaces the whole top EdgeEffect with TransparentEdgeEffect.
         */
        private void setTopEdgeTransparent() {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    String absListViewClassName = AbsListView.class.getName();
                    Class<?> absListViewClass = Class.forName(absListViewClassName);
                    Field topEdgeField = absListViewClass.getDeclaredField("mEdgeGlowTop");
                    topEdgeField.setAccessible(true);
                    Object edgeGlowTop = topEdgeField.get(this);
                    // The glow fields are looked up on the runtime class of the effect object
                    // rather than on a fixed class.
                    String edgeGlowClassName = edgeGlowTop.getClass().getName();
                    Class<?> edgeGlowClass = Class.forName(edgeGlowClassName);
                    Field mGlow = edgeGlowClass.getDeclaredField("mGlow");
                    mGlow.setAccessible(true);
                    mGlow.set(edgeGlowTop, new ColorDrawable(0));
                    Field mEdge = edgeGlowClass.getDeclaredField("mEdge");
                    mEdge.setAccessible(true);
                    mEdge.set(edgeGlowTop, new ColorDrawable(0));
                } else {
                    final Reflect reflect = Reflect.on(this);
                    EdgeEffect edgeEffect = reflect.get("mEdgeGlowTop", EdgeEffect.class);
                    // The field is replaced only when the platform has already created a top
                    // effect.
                    if (edgeEffect != null) {
                        reflect.set("mEdgeGlowTop", new TransparentEdgeEffect(getContext()));
                    }
                }
            } catch (Exception e) {
                // Keep the default edge effect if reflection fails
            }
        }
    }

    /**
     * Edge effect that never draws; returning false from draw tells the list that no further
     * frames are needed, so no glow appears.
     */
    private class TransparentEdgeEffect extends EdgeEffect {
        private TransparentEdgeEffect(Context context) {
            super(context);
        }

        @Override
        public boolean draw(Canvas canvas) {
            return false;
        }
    }

    /**
     * Static, so they are looked up once and shared by every MyListViewV9 instance.
     */
    private static Method mStartMethod;
    private static Method mEndFling;
    private static Method mReportScrollStateChangeMethod;
}
