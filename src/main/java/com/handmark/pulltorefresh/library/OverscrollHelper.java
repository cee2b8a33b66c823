package com.handmark.pulltorefresh.library;

/**
 * Lets a refreshable view's own over-scroll past its edge, from a fling, show the loading layout,
 * and hands it back once the over-scroll ends or a touch takes over.
 */
public final class OverscrollHelper {
    private OverscrollHelper() {
    }

    /** scrollY + deltaY is the refreshable view's new over-scroll: negative past the top. */
    public static void overScrollBy(PullToRefreshBase<?> view, int deltaX, int scrollX, int deltaY, int scrollY,
                                    boolean isTouchEvent) {
        if (view.isRefreshing() || !view.getMode().permitsPullToRefresh()) {
            return;
        }
        if (isTouchEvent) {
            if (view.getState() == PullToRefreshBase.State.OVERSCROLLING) {
                view.setState(PullToRefreshBase.State.RESET);
            }
            return;
        }
        int value = scrollY + deltaY;
        PullToRefreshBase.Mode mode = view.getMode();
        if (value < 0 && mode.showHeaderLoadingLayout() || value > 0 && mode.showFooterLoadingLayout()) {
            if (view.getState() == PullToRefreshBase.State.RESET) {
                view.setState(PullToRefreshBase.State.OVERSCROLLING);
            }
            view.setHeaderScroll(value);
        } else if (value == 0 && view.getState() == PullToRefreshBase.State.OVERSCROLLING) {
            view.setState(PullToRefreshBase.State.RESET);
        }
    }
}
