package com.handmark.pulltorefresh.library.recyclerview;

/** Told when a smooth scroll starts and when it stops. */
public interface SmoothScrollListener {
    void onStart();

    void onStop();
}
