package com.handmark.pulltorefresh.library.recyclerview;

/** Told the distance a scroll asked for past the content's edge, with the scroll's sign. */
public interface OverScrollListener {
    void overScrollVerticallyBy(int overOffset);

    void overScrollHorizontallyBy(int overOffset);
}
