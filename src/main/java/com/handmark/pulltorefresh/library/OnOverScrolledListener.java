/*
 * Callbacks through which a list reports top-edge flings and over-scroll steps to an observer.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;

public interface OnOverScrolledListener<T extends View> {

    void fling(int velocity);

    void fling(int velocity, boolean isTounchEvent);

    void onOverScrolled(T refreshView, int scrollY, boolean clampedY, int dy, int rangeY);
}
