/*
 * RecyclerView that competes with its parent for drags. On touch-down it blocks parent
 * interception. On the first move past half the touch slop, it either hands a mostly vertical drag
 * back to the parent or intercepts the gesture itself. Lifting or cancelling releases the parent
 * again.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

public class TouchRecyclerView extends RecyclerView {
    private final String TAG = TouchRecyclerView.class.getSimpleName();
    private ViewConfiguration mViewConfig;
    private float mStartDownY;
    private float mStartDownX;
    private float mTouchSlop;

    public TouchRecyclerView(final Context context) {
        this(context, null);
    }

    public TouchRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mViewConfig = ViewConfiguration.get(context);
        mTouchSlop = mViewConfig.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN:
                mStartDownX = event.getX();
                mStartDownY = event.getY();

                // Keeps the parent out until the drag direction is known.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = event.getX();
                final float eventY = event.getY();

                final float xDiff = Math.abs(eventX - mStartDownX);
                final float yDiff = Math.abs(eventY - mStartDownY);

                // With a 16 px slop, moves under 8 px on both axes decide nothing and fall through
                // to super.
                if (Math.max(xDiff, yDiff) < mTouchSlop/2.0F) {

                    break;
                }

                // Vertical wins only when yDiff exceeds twice xDiff: (5, 20) gives 10 > 5, so the
                // parent may take over; (10, 15) gives 7.5, not above 10, so this view intercepts.
                if (yDiff *0.5f > xDiff) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                }

                // Returning true takes the gesture from child views, which receive ACTION_CANCEL;
                // later events arrive in onTouchEvent.
                return true;


            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            // After interception, onInterceptTouchEvent no longer sees the gesture's end, so the
            // parent is released here.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
            default:
                break;
        }

        return super.onTouchEvent(event);
    }
}
