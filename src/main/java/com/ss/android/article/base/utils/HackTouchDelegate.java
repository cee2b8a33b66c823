/*
 * Forwards touches that start inside a fixed rectangle, given in the owning view's coordinates, to
 * one target view. Each forwarded event's location is rewritten to the target's centre, so the
 * target sees the touch as on itself. A gesture is captured on ACTION_DOWN inside mBounds, and
 * later moves and the up go to the target while the capture lasts. Leaving the rectangle grown by
 * the touch slop moves the event outside the target instead. The target receives events only while
 * it is visible.
 */
package com.ss.android.article.base.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 继承自{@link TouchDelegate},负责在{@link MotionEvent}事件分发过程中将触摸事件传递给目标{@link View}
 *  */

public class HackTouchDelegate extends TouchDelegate {
    public static final int ABOVE = 1;
    public static final int BELOW = 2;
    public static final int TO_LEFT = 4;
    public static final int TO_RIGHT = 8;

    private Rect mBounds;
    private Rect mSlopBounds;

    private int mSlop;

    private boolean mDelegateTargeted;
    private View mDelegateView;

    /**
     * Constructor
     * @param bounds 触摸区域边界
     * @param delegateView 将事件传给该View
     */
    public HackTouchDelegate(Rect bounds, View delegateView) {
        super(bounds, delegateView);

        mBounds = bounds;

        mSlop = ViewConfiguration.get(delegateView.getContext()).getScaledTouchSlop();
        mSlopBounds = new Rect(bounds);
        // Grows the rectangle by the slop on every side; e.g. slop 8 turns (10,10,50,50) into
        // (2,2,58,58).
        mSlopBounds.inset(-mSlop, -mSlop);

        mDelegateView = delegateView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean sendToDelegate = false;
        boolean hit = true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mBounds.contains(x, y)) {
                    mDelegateTargeted = true;
                    sendToDelegate = true;
                }
                else {
                    mDelegateTargeted = false;
                    sendToDelegate = false;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // Follow-up events go to the target only if the gesture began inside mBounds; the
                // capture flag keeps its value until the next DOWN or CANCEL.
                sendToDelegate = mDelegateTargeted;
                if (sendToDelegate) {
                    if (!mSlopBounds.contains(x, y)) {
                        hit = false;
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // A cancel is still forwarded to a captured target, and then the capture ends.
                sendToDelegate = mDelegateTargeted;
                mDelegateTargeted = false;
                break;
        }
        if (sendToDelegate) {
            View delegateView = mDelegateView;

            // The event is changed in place. Outside the slop area it is moved to twice the
            // negative slop, which lies outside the target, so the target treats the gesture as
            // having left it.
            if (hit) {
                // Offset event coordinates to be inside the target view
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            }
            else {
                // Offset event coordinates to be outside the target view
                event.setLocation(-(mSlop * 2), -(mSlop * 2));
            }
            if (delegateView.getVisibility() == View.VISIBLE){
                return delegateView.dispatchTouchEvent(event);
            }
        }
        // Returns false when nothing is forwarded or the target is not visible, so the owning view
        // handles the event itself.
        return false;
    }

}
