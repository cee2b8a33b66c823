package com.ss.android.common.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A layout that a drag can close: once the delegate enables a drag in its direction, the layout
 * reports the distance dragged and a background alpha fading from 255 to 0 over its own size, and
 * the release.
 */
public class SwipeBackLayout extends FrameLayout {
    /** Drag directions: toward the right, the left, the bottom and the top. */
    public static final int ORIENTATION_RIGHT = 0;
    public static final int ORIENTATION_LEFT = 1;
    public static final int ORIENTATION_DOWN = 2;
    public static final int ORIENTATION_UP = 3;

    /** An activity that can set its transition past its own overridePendingTransition. */
    public interface SwipeBaseActivity {
        void superOverridePendingTransition(int enterAnim, int exitAnim);
    }

    public interface SwipeBackDelegate {
        /** Whether a drag in the orientation may move the layout, asked at the drag's start. */
        boolean enabled(MotionEvent event, int orientation);

        void onMove(int px, int alpha);

        void onUp(int px, int alpha);
    }

    private final int mTouchSlop;
    private SwipeBackDelegate mDelegate;
    private float mDownX;
    private float mDownY;
    private int mOrientation = -1;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeBackDelegate(SwipeBackDelegate delegate) {
        mDelegate = delegate;
    }

    /** Lets the page below show through the activity's window while it is dragged away. */
    public void setTransparencyEnabled(boolean enabled) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setTranslucent(enabled);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mOrientation = -1;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mOrientation < 0 && mDelegate != null) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.max(Math.abs(dx), Math.abs(dy)) > mTouchSlop) {
                int orientation = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? ORIENTATION_RIGHT : ORIENTATION_LEFT)
                        : (dy > 0 ? ORIENTATION_DOWN : ORIENTATION_UP);
                if (mDelegate.enabled(ev, orientation)) {
                    mOrientation = orientation;
                }
            }
        }
        return mOrientation >= 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOrientation < 0) {
            return ev.getActionMasked() == MotionEvent.ACTION_DOWN || onInterceptTouchEvent(ev);
        }
        boolean vertical = mOrientation >= ORIENTATION_DOWN;
        int px = (int) (vertical ? ev.getY() - mDownY : ev.getX() - mDownX);
        int size = vertical ? getHeight() : getWidth();
        int alpha = size > 0 ? Math.max(0, 255 - 255 * Math.abs(px) / size) : 255;
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDelegate.onMove(px, alpha);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mOrientation = -1;
            mDelegate.onUp(px, alpha);
        }
        return true;
    }
}
