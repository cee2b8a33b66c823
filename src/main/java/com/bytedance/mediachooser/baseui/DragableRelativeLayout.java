/*
 * RelativeLayout whose children, when their layout params set dragable, can be dragged in one
 * configured direction and then either slide fully away or spring back. A ViewDragHelper moves the
 * child: onInterceptTouchEvent takes a gesture only once it passes the touch slop in the drag
 * direction and no view under the down point can still scroll that way, after which onTouchEvent
 * feeds every event to the helper. The helper callback clamps movement to that direction and, on
 * release, chooses dismiss or reset from fling speed or distance dragged, while computeScroll
 * drives the settle animation. An OnDragListener is told of drag start, each touch event, reset
 * and dismiss.
 */
package com.bytedance.mediachooser.baseui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ScrollingView;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.mediachooser.R;

public class DragableRelativeLayout extends RelativeLayout
{

    private ViewDragHelper dragHelper;
    private float downY;
    private float downX;
    /**
     * One of DOWN, UP, LEFT, RIGHT (0 to 3) from the drag_direction attribute, DOWN when absent;
     * it drives the clamps, the release test and interception.
     */
    private int direction;
    private OnDragListener onDragListener;
    /**
     * Set to a fifth of the system's maximum fling speed; a release faster than this along the
     * drag direction dismisses whatever the distance.
     */
    private int flingVelocity;
    private ViewConfiguration viewConfiguration;
    private float mTouchSlop;
    /**
     * Fraction of the child's height or width a slow release must reach to dismiss; from the
     * drag_range attribute, 0.2 when absent.
     */
    private float dragRange = 0.2f;
    private final int DOWN = 0;
    private final int UP = 1;
    private final int LEFT = 2;
    private final int RIGHT = 3;
    /**
     * Layout-wide switch that tryCaptureView checks together with each child's own flag; both must
     * be true for a capture.
     */
    private boolean dragable = true;

    public DragableRelativeLayout(Context context)
    {
        this(context, null);
    }

    public DragableRelativeLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public DragableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DragableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        viewConfiguration = ViewConfiguration.get(context);
        // Example: a maximum fling speed of 8000 px/s gives a threshold of 1600 px/s.
        flingVelocity = viewConfiguration.getScaledMaximumFlingVelocity() / 5;
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
        dragHelper = ViewDragHelper.create(this, new ViewDragHelperCallback());
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DragableRelativeLayout);
        direction = typedArray.getInt(R.styleable.DragableRelativeLayout_drag_direction, DOWN);
        dragRange = typedArray.getFloat(R.styleable.DragableRelativeLayout_drag_range, 0.2f);
        typedArray.recycle();
    }

    /**
     * Only child 0 is slid back to 0,0, whichever child was dragged; postInvalidate starts the
     * computeScroll loop that runs the slide.
     */
    public void resetStatus()
    {
        if (getChildCount() > 0)
        {
            View child = getChildAt(0);
            dragHelper.smoothSlideViewTo(child, 0, 0);
            postInvalidate();
        }
    }

    private class ViewDragHelperCallback extends ViewDragHelper.Callback
    {

        @Override
        public void onViewDragStateChanged(int state)
        {
            super.onViewDragStateChanged(state);
            // Only the move into STATE_DRAGGING is reported; idle and settling states are not.
            if (state == ViewDragHelper.STATE_DRAGGING && onDragListener != null)
            {
                onDragListener.onDragStart();
            }
        }

        @Override
        public boolean tryCaptureView(View view, int pointerId)
        {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // Params of any other type never capture, so children need this class's LayoutParams
            // with dragable set.
            return lp instanceof LayoutParams && ((LayoutParams) lp).dragable && dragable;
        }

        @Override
        public int getViewVerticalDragRange(View child)
        {
            // A zero range on the unused axis keeps the helper from counting motion on that axis
            // as a drag.
            return (direction == LEFT || direction == RIGHT) ? 0 : child.getHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child)
        {
            return (direction == UP || direction == DOWN) ? 0 : child.getWidth();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy)
        {
            // Each clamp keeps the child on one side of its rest position: for DOWN a proposed top
            // of -30 becomes 0 while 120 is kept, and horizontal directions fall through to pin
            // the top at 0.
            switch (direction)
            {
                case DOWN:
                    return top < 0 ? 0 : top;
                case UP:
                    return top > 0 ? 0 : top;
            }
            return 0;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx)
        {
            switch (direction)
            {
                case LEFT:
                    return left > 0 ? 0 : left;
                case RIGHT:
                    return left < 0 ? 0 : left;
            }
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel)
        {
            super.onViewReleased(releasedChild, xvel, yvel);

            // Each branch dismisses when release speed along the drag direction beats
            // flingVelocity or the offset reaches dragRange of the child's size, sliding the child
            // one full size away; otherwise it slides back to 0,0. Example for DOWN: height 1000,
            // dragRange 0.2, a slow release at top 250 passes 250 ≥ 200 and dismisses, while top
            // 150 resets.
            switch (direction)
            {
                case DOWN:
                    if (yvel > flingVelocity
                            || releasedChild.getTop() >= releasedChild.getHeight() * dragRange)
                    {
                        // The listener hears dismiss as the slide starts, before the animation
                        // finishes.
                        dragHelper.smoothSlideViewTo(releasedChild, 0, releasedChild.getHeight());
                        if (onDragListener != null)
                            onDragListener.onDragDismiss();
                    } else
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                        if (onDragListener != null)
                            onDragListener.onDragReset();
                    }
                    break;

                case UP:
                    // Velocity and offset are negated for UP and LEFT so the same greater-than
                    // tests apply to movement toward negative coordinates.
                    if (-yvel > flingVelocity
                            || -releasedChild.getTop() >= releasedChild.getHeight() * dragRange)
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, 0, -releasedChild.getHeight());
                        if (onDragListener != null)
                            onDragListener.onDragDismiss();
                    } else
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                        if (onDragListener != null)
                            onDragListener.onDragReset();
                    }
                    break;

                case LEFT:
                    if (-xvel > flingVelocity
                            || -releasedChild.getLeft() >= releasedChild.getWidth() * dragRange)
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, -releasedChild.getWidth(), 0);
                        if (onDragListener != null)
                            onDragListener.onDragDismiss();
                    } else
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                        if (onDragListener != null)
                            onDragListener.onDragReset();
                    }
                    break;

                case RIGHT:
                    if (xvel > flingVelocity
                            || releasedChild.getLeft() >= releasedChild.getWidth() * dragRange)
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, releasedChild.getWidth(), 0);
                        if (onDragListener != null)
                            onDragListener.onDragDismiss();
                    } else
                    {
                        dragHelper.smoothSlideViewTo(releasedChild, 0, 0);
                        if (onDragListener != null)
                            onDragListener.onDragReset();
                    }
                    break;
            }
            // Starts the computeScroll loop that animates the chosen slide.
            postInvalidate();
        }
    }

    public void setDragable(boolean dragable)
    {
        this.dragable = dragable;
    }

    public void setDragRange(float dragRange)
    {
        this.dragRange = dragRange;
    }

    /**
     * continueSettling advances the helper's slide by one step; redraws are requested until it
     * reports the slide has finished.
     */
    @Override
    public void computeScroll()
    {
        if (dragHelper.continueSettling(true))
        {
            postInvalidate();
        }
    }

    /**
     * Any Throwable from normal dispatch is printed and swallowed, and the event is then reported
     * as handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        try
        {
            return super.dispatchTouchEvent(event);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        int action = MotionEventCompat.getActionMasked(event);
        boolean start = false;
        float evX = event.getX();
        float evY = event.getY();
        switch (action)
        {
            // The parent is told not to intercept so this layout sees the moves that decide the
            // drag, and the helper is given the down event so it has the pointer's start for a
            // later capture.
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                downY = evY;
                downX = evX;
                dragHelper.shouldInterceptTouchEvent(event);
                break;
            // A move starts a drag only past the touch slop in the configured direction; for DOWN
            // with slop 16 and down at y 100, y 117 starts and y 116 does not.
            case MotionEvent.ACTION_MOVE:
                if (direction == DOWN)
                {
                    if (evY - downY > mTouchSlop)
                        start = true;
                } else if (direction == UP)
                {
                    if (downY - evY > mTouchSlop)
                        start = true;
                } else if (direction == LEFT)
                {
                    if (downX - evX > mTouchSlop)
                        start = true;
                } else if (direction == RIGHT)
                {
                    if (evX - downX > mTouchSlop)
                        start = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                dragHelper.shouldInterceptTouchEvent(event);
                break;
            // Up or cancel gives interception back to the parent and clears the stored down point.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                downY = 0;
                downX = 0;
                break;
        }
        // Also declines while the content under the down point can still scroll in the drag direction, so that
        // content keeps the gesture.
        return start && canHandleDragDownTouchEvent(this, (int) downX, (int) downY) ;
    }
    
    /**
     * The point must already be in the child's own coordinates; right and bottom edges count as
     * outside.
     */
    private static boolean pointInView(View child, float evX, float evY) {
        return evX >= 0 && evX < (child.getRight() - child.getLeft()) && evY >= 0
                && evY < (child.getBottom() - child.getTop());
    }
    
    /**
     * Dragging DOWN is blocked while content can still scroll up (-1), UP while it can scroll down
     * (1), LEFT while it can scroll right (1) and RIGHT while it can scroll left (-1); any other
     * direction is treated as DOWN.
     */
    private boolean canScrollInDragDirection(View child) {
        switch (direction) {
            case UP:
                return ViewCompat.canScrollVertically(child, 1);
            case LEFT:
                return ViewCompat.canScrollHorizontally(child, 1);
            case RIGHT:
                return ViewCompat.canScrollHorizontally(child, -1);
            default:
                return ViewCompat.canScrollVertically(child, -1);
        }
    }

    /**
     * Returns false only when a view under the down point can still scroll in the drag direction. Points outside a
     * view and plain non-group views never block.
     */
    private boolean canHandleDragDownTouchEvent(View child, int downX, int downY) {
        if (child == null) {
            return true;
        }
        if (!pointInView(child, downX, downY)) {
            return true;
        }

        // The view itself is tested before its children, so the first call, made on this layout,
        // also blocks when the layout itself can scroll that way.
        if (canScrollInDragDirection(child)) {
            return false;
        }

        if (child instanceof ViewGroup) {
            if (child instanceof ScrollView || child instanceof AbsListView
                    || child instanceof RecyclerView || child instanceof ScrollingView) {
                // A scrolling container that can no longer scroll that way returns true here, and
                // its own children are not checked.
                return true;
            } else {
                // every child under the touch point must be unable to scroll in the drag direction
                ViewGroup group = (ViewGroup) child;
                final int childCount = group.getChildCount();
                boolean ret = true;
                // Each child gets the point moved into its own coordinates by adding the group's
                // scroll and subtracting the child's left and top, e.g. x 300 with no scroll and a
                // child at left 100 becomes 200. Once ret is false, later children are not
                // checked.
                for (int i = 0; i < childCount; i++) {
                    final View view = group.getChildAt(i);
                    if (ret && canHandleDragDownTouchEvent(view, downX + group.getScrollX() - view.getLeft(),
                            downY + group.getScrollY() - view.getTop())) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
                return ret;
            }
        } else {
            return true;
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event reaching here goes to the helper and is consumed, and onDragging fires for
        // each one, down and up included, not only moves.
        dragHelper.processTouchEvent(event);
        if (onDragListener != null)
        {
            onDragListener.onDragging();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        try
        {
            // Cancels any drag or slide in progress when the view leaves the window; errors from
            // abort are ignored.
            dragHelper.abort();
        } catch (Throwable e)
        {}
    }

    public interface OnDragListener
    {
        void onDragStart();

        void onDragging();

        void onDragReset();

        void onDragDismiss();
    }

    public void setOnDragListener(OnDragListener onDragListener)
    {
        this.onDragListener = onDragListener;
    }

    /**
     * These overrides give every child this class's LayoutParams, which tryCaptureView requires;
     * params built in code or converted from other types start with dragable false.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams()
    {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs)
    {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
    {
        if (p instanceof ViewGroup.MarginLayoutParams)
        {
            return new LayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams
    {
        public boolean dragable;

        /**
         * dragable comes from the child's dragable XML attribute and is false when it is absent.
         */
        public LayoutParams(Context c, AttributeSet attrs)
        {
            super(c, attrs);
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.DragableRelativeLayout);
            dragable = a.getBoolean(R.styleable.DragableRelativeLayout_dragable, false);
            a.recycle();
        }

        public LayoutParams(int width, int height)
        {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source)
        {
            super(source);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source)
        {
            super(source);
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        public LayoutParams(RelativeLayout.LayoutParams source)
        {
            super(source);
        }
    }
}
