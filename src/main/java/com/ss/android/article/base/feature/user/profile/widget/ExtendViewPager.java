/*
 * Wraps ViewPager with a flag, true by default, that gates both touch hooks. While the flag is
 * false, neither hook passes the event to the superclass and both return false, so the pager
 * neither takes a drag from its children nor turns pages.
 */
package com.ss.android.article.base.feature.user.profile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping between pages can be switched off. */
public class ExtendViewPager extends ViewPager {
    private boolean mHorizontalScrollEnabled = true;

    public ExtendViewPager(Context context) {
        super(context);
    }

    public ExtendViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableHorizontalScroll(boolean enabled) {
        mHorizontalScrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so super never sees the event while the flag is off, and false
        // leaves the gesture to other views.
        return mHorizontalScrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mHorizontalScrollEnabled && super.onTouchEvent(ev);
    }
}
