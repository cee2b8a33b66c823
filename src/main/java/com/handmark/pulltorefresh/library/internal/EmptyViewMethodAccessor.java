package com.handmark.pulltorefresh.library.internal;

import android.view.View;

/** A refreshable view whose own empty-view setter the pull-to-refresh container calls. */
public interface EmptyViewMethodAccessor {
    void setEmptyViewInternal(View emptyView);
}
