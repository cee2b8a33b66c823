package com.handmark.pulltorefresh.library.recyclerview;

/** A layout manager that reports over-scroll to its listeners. */
public interface IOverScrollProvider {
    void addOverScrollListener(OverScrollListener overScrollListener);

    void removeOverScrollListener(OverScrollListener overScrollListener);
}
