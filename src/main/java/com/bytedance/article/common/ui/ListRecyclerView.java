/*
 * Lets a horizontally scrolling list keep a drag while it can still scroll and hands the gesture
 * to its parent otherwise. On ACTION_DOWN it blocks parent interception and records the start
 * point; on the first move past the slop it makes one decision per gesture, tracked by hasDeal,
 * about releasing the parent.
 */
package com.bytedance.article.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横滑 RecyclerView：根据滑动方向以及是否滑到首尾，决定是否允许父 View 拦截触摸事件。
 */
public class ListRecyclerView extends RecyclerView {


    private static final int MOTION_DISTANCE_SLOP = 10;
    private int startX;
    private int startY;


    /**
     * Set once the decision is made so later moves in the same gesture leave the parent's
     * interception alone; reset on down, up and cancel.
     */
    private boolean hasDeal = false;

    public ListRecyclerView(Context context) {
        super(context);
    }

    public ListRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = (int) event.getX();
                startY = (int) event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                hasDeal = false;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hasDeal = false;
                break;

            case MotionEvent.ACTION_MOVE:
                int dX = (int) (event.getX() - startX);
                int dY = (int) (event.getY() - startY);

                // Travel past 10px in either direction triggers a decision; a mostly vertical drag
                // releases the parent.
                if (!hasDeal && (Math.abs(dX) > MOTION_DISTANCE_SLOP || Math.abs(dY) > MOTION_DISTANCE_SLOP)) {
                    if (Math.abs(dX) < Math.abs(dY)) {
                        // This break skips hasDeal = true, so a drag that starts vertical is
                        // checked again on each later move.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    }

                    if (getLayoutManager() != null && getAdapter() != null && getLayoutManager() instanceof LinearLayoutManager) {
                        int first = ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                        int end = ((LinearLayoutManager) getLayoutManager()).findLastCompletelyVisibleItemPosition();
                        // first == 0 is tested before the end check, so when every item fits only
                        // this branch runs: dX 15 lets the parent intercept and dX -15 keeps it
                        // blocked. Between the edges neither branch calls the parent, and the
                        // block from ACTION_DOWN stays.
                        if (first == 0) {
                            if (dX > 0) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else if (end == getAdapter().getItemCount() - 1) {
                            if (dX < 0) {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }
                    } else {
                        // Without a LinearLayoutManager or an adapter the edges cannot be found,
                        // so the parent gets the gesture.
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }

                    hasDeal = true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
