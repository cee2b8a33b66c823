/*
 * Relative layout that forwards each window focus change to registered listeners after the
 * framework has handled it. The listener list is created lazily on the first add, so dispatching
 * or removing before any add does nothing. A copy-on-write list lets a listener add or remove
 * listeners during dispatch without disturbing the iteration in progress.
 */
package com.alvabex.common.videocore.core.widget.compat;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.concurrent.CopyOnWriteArrayList;

public class RelativeLayoutCompat extends RelativeLayout {

    /**
     * Listeners notified when the window focus changes.
     */
    private CopyOnWriteArrayList<OnWindowFocusChangeListener> mOnWindowFocusListeners;

    public RelativeLayoutCompat(Context context) {
        this(context, null);
    }

    public RelativeLayoutCompat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelativeLayoutCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchWindowFocusChanged(boolean hasFocus) {
        super.dispatchWindowFocusChanged(hasFocus);
        // Listeners run only after the super call has passed the focus change down to the
        // children.
        dispatchOnWindowFocusChange(hasFocus);
    }

    final void dispatchOnWindowFocusChange(boolean hasFocus) {
        if (mOnWindowFocusListeners != null && mOnWindowFocusListeners.size() > 0) {
            for (OnWindowFocusChangeListener l : mOnWindowFocusListeners) {
                l.onWindowFocusChanged(hasFocus);
            }
        }
    }

    public void addOnWindowFocusChangeListener(OnWindowFocusChangeListener l) {
        if (mOnWindowFocusListeners == null) {
            mOnWindowFocusListeners = new CopyOnWriteArrayList<OnWindowFocusChangeListener>();
        }
        // Duplicates are not filtered, so a listener added twice is called twice per change; each
        // remove call drops only one occurrence.
        mOnWindowFocusListeners.add(l);
    }

    public void removeOnWindowFocusChangeListener(OnWindowFocusChangeListener l) {
        if (mOnWindowFocusListeners == null) {
            return;
        }
        mOnWindowFocusListeners.remove(l);
    }
}
