/*
 * RecyclerView that lets a MotionDirectionHelper see each touch event first and forwards
 * computeScroll to it, so a callback can take over vertical drags and animate to edges.
 * setMotionCallback creates the helper once and gives it a route to the plain RecyclerView
 * dispatch. An overscroll listener resets the helper's direction so the callback hears the next
 * direction again.
 */
package com.handmark.pulltorefresh.library.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import androidx.annotation.Nullable;

public class MotionRecyclerView extends ExtendRecyclerView {

    /**
     * Null until setMotionCallback; every use checks it, so the view acts as a plain list before
     * then.
     */
    MotionDirectionHelper mMotionDirectionHelper;
    private OverScrollListener mOverScrollListener;

    public MotionRecyclerView(Context context) {
        this(context, null);
    }

    public MotionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MotionRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        trySetOverScrollListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Invisible views neither handle nor pass on touches.
        if (getVisibility() != View.VISIBLE) {
            return false;
        }
        // Events the helper consumes never reach the RecyclerView.
        if (mMotionDirectionHelper != null && mMotionDirectionHelper.dispatchTouchEvent(e)) {
            return true;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mMotionDirectionHelper != null) {
            mMotionDirectionHelper.computeScroll();
        }
    }

    public boolean smoothScrollToBottomEdge(float velocityY) {
        // Only positive velocity is passed on, which the helper maps to the bottom edge; other
        // values return false.
        if (mMotionDirectionHelper != null && velocityY > 0) {
            return mMotionDirectionHelper.smoothScrollToEdge(velocityY);
        }
        return false;
    }

    public boolean smoothScrollToTopEdge(float velocityY) {
        // Only negative velocity is passed on, which the helper maps to the top edge.
        if (mMotionDirectionHelper != null && velocityY < 0) {
            return mMotionDirectionHelper.smoothScrollToEdge(velocityY);
        }
        return false;
    }

    public void setMotionCallback(MotionDirectionHelper.Callback callback,  OverScroller scroller) {
        // The scroller argument is used only on the first call, and later calls just swap the
        // callback. The dispatch route calls super so synthetic events do not re-enter the helper,
        // and top-edge re-take-over is on by default.
        if (mMotionDirectionHelper == null) {
            mMotionDirectionHelper = new MotionDirectionHelper(getContext(), this, scroller, new MotionDirectionHelper.SuperDispatchTouchAction() {
                @Override
                public boolean onCall(MotionEvent e) {
                    return MotionRecyclerView.super.dispatchTouchEvent(e);
                }
            });
            mMotionDirectionHelper.setReTakeOverTouchEventEdgeType(MotionDirectionHelper.RE_TAKEOVER_EDGE_TYPE_TOP);
        }
        mMotionDirectionHelper.setCallback(callback);
        trySetOverScrollListener();
    }

    /**
     * Runs from both setLayoutManager and setMotionCallback and does nothing before a helper
     * exists. The shared listener is removed from an IOverScrollProvider layout manager before
     * being registered again.
     */
    private void trySetOverScrollListener() {
        if (mMotionDirectionHelper == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof IOverScrollProvider) {
            ((IOverScrollProvider)layoutManager).removeOverScrollListener(mOverScrollListener);
        }
        if (mOverScrollListener == null) {
            // Any vertical or horizontal overscroll resets the direction.
            mOverScrollListener = new OverScrollListener() {
                @Override
                public void overScrollVerticallyBy(int overOffset) {
                    if (mMotionDirectionHelper != null) {
                        mMotionDirectionHelper.resetMotionDirection();
                    }
                }
                @Override
                public void overScrollHorizontallyBy(int overOffset) {
                    if (mMotionDirectionHelper != null) {
                        mMotionDirectionHelper.resetMotionDirection();
                    }
                }
            };
        }
        addOverScrollListener(mOverScrollListener);
    }


    public void setReTakeOverTouchEventEdgeType(int type) {
        if (mMotionDirectionHelper != null) {
            mMotionDirectionHelper.setReTakeOverTouchEventEdgeType(type);
        }
    }

    public boolean isScrollingByMotion() {
        return mMotionDirectionHelper != null && mMotionDirectionHelper.isScrolling();
    }
}
