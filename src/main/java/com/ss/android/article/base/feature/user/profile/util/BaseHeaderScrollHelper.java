/*
 * Answers scroll questions for the content under a collapsible header by delegating to whichever
 * ScrollableContainer is currently set. The container's vertical view is checked by type
 * (AdapterView, ScrollView, RecyclerView or WebView) to decide whether it sits at its top, to jump
 * to the top, or to pass on a fling. Its horizontal view can have paging switched when it is an
 * ExtendViewPager. With no container, or a view of another type, queries return false or null and
 * actions do nothing. Only the container reference is kept, so switching pages means calling
 * setCurrentScrollableContainer again.
 */
package com.ss.android.article.base.feature.user.profile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.recyclerview.ExtendRecyclerView;
import com.ss.android.article.base.feature.user.profile.widget.ExtendViewPager;

public class BaseHeaderScrollHelper {

    private ScrollableContainer currentScrollableContainer;
    /**
     * Read once when the helper is created; smoothScrollBy uses it to allow AbsListView flings
     * only on Lollipop and later.
     */
    private int sysVersion  = android.os.Build.VERSION.SDK_INT;

    public void setCurrentScrollableContainer(ScrollableContainer currentScrollableContainer) {
        this.currentScrollableContainer = currentScrollableContainer;
    }

    private View getScrollableView() {
        if (currentScrollableContainer == null) {
            return null;
        }
        return currentScrollableContainer.getVerticalScrollableView();
    }

    public void setHorizontalScrollable(boolean enabled) {
        if (currentScrollableContainer == null) {
            return;
        }
        final View view = currentScrollableContainer.getHorizontalScrollableView();
        if (view instanceof ExtendViewPager) {
            ((ExtendViewPager) view).enableHorizontalScroll(enabled);
        }

    }

    public View getHorizontalScrollView() {
        if (currentScrollableContainer == null) {
            return null;
        }
        return currentScrollableContainer.getHorizontalScrollableView();
    }

    /**
     * Each branch counts the view as at its top when its first child is flush with the top edge,
     * or its scroll offset is zero or less; a list with no laid-out children counts as top.
     */
    public boolean isTop(Context context) {
        View scrollView = getScrollableView();
        if (scrollView instanceof AdapterView<?>) {
            return isAdapterViewTop((AdapterView<?>) scrollView);
        } else if (scrollView instanceof ScrollView) {
            return isScrollViewTop((ScrollView) scrollView);
        } else if (scrollView instanceof RecyclerView) {
            return isRecyclerViewTop((RecyclerView) scrollView);
        } else if (scrollView instanceof WebView) {
            return isWebViewTop((WebView) scrollView);
        }
        return false;
    }

    /**
     * Jumps without animation: AdapterView selects row 0, RecyclerView scrolls to position 0, and
     * the others scroll to offset 0.
     */
    public void scrollToTop(Context context) {
        final View view = getScrollableView();
        if (view instanceof AdapterView<?>) {
            ((AdapterView<?>) view).setSelection(0);
        } else if (view instanceof ScrollView) {
            view.scrollTo(0, 0);
        } else if (view instanceof RecyclerView) {
            ((RecyclerView) view).scrollToPosition(0);
        } else if (view instanceof WebView) {
            ((WebView) view).scrollTo(0, 0);
        }
    }

    /**
     * <p/>
     * if RecyclerView is scroll to top, return true
     * <p/>
     */
    private boolean isRecyclerViewTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                // For an ExtendRecyclerView the first visible position must equal its header count
                // (0 otherwise). With 2 headers, the top means position 2 is first visible at
                // offset 0.
                int headerCount = 0;
                if (recyclerView instanceof ExtendRecyclerView) {
                    final ExtendRecyclerView extendRecyclerView = (ExtendRecyclerView) recyclerView;
                    headerCount = extendRecyclerView.getHeaderViewsCount();
                }
                int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                        .findFirstVisibleItemPosition();

                // A null first child means nothing is laid out yet, which is treated as top.
                final View firstVisibleChildView = recyclerView.getChildAt(0);
                if (firstVisibleChildView == null || (firstVisibleItemPosition == headerCount
                        && firstVisibleChildView.getTop() == 0)) {
                    return true;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                // Passing null lets the layout manager create the array; only the first span's
                // position is checked.
                int[] firstVisibleItemPositions =
                        ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
                final View firstVisibleChildView = recyclerView.getChildAt(0);
                if (firstVisibleChildView == null || (firstVisibleItemPositions[0] == 0
                        && firstVisibleChildView.getTop() == 0)) {
                    return true;
                }
            }

        }
        return false;
    }

    private boolean isAdapterViewTop(AdapterView<?> adapterView) {
        if (adapterView != null) {
            int firstVisableItemPosition = adapterView.getFirstVisiblePosition();
            final View firstVisibleChildView = adapterView.getChildAt(0);
            if (firstVisibleChildView == null || (firstVisableItemPosition == 0
                    && firstVisibleChildView.getTop() == 0)) {
                return true;
            }
        }
        return false;
    }

    private boolean isScrollViewTop(ScrollView scrollView) {
        if (scrollView != null) {
            // Negative offsets during overscroll still count as top.
            return scrollView.getScrollY() <= 0;
        }
        return false;
    }

    private boolean isWebViewTop(WebView webView) {
        if (webView != null) {
            return webView.getScrollY() <= 0;
        }
        return false;
    }




    /**
     * For AbsListView, a nonzero velocityY on Lollipop or later flings; otherwise it
     * smooth-scrolls by showHeaderHeight over speed milliseconds. ScrollView ignores the velocity
     * and scrolls by showHeaderHeight. RecyclerView always flings, even at zero velocity. WebView
     * flings at half speed, so 4000 becomes 2000.
     */
    @SuppressLint("NewApi")
    public void smoothScrollBy(int velocityY, int showHeaderHeight, int speed) {
        View listView = getScrollableView();
        if (listView instanceof AbsListView) {
            if (velocityY != 0 && sysVersion >= Build.VERSION_CODES.LOLLIPOP){
                ((AbsListView) listView).fling(velocityY);
            } else {
                ((AbsListView) listView).smoothScrollBy(showHeaderHeight, speed);
            }
        } else if (listView instanceof ScrollView) {
            ((ScrollView) listView).smoothScrollBy(0, showHeaderHeight);
        } else if (listView instanceof RecyclerView) {
            ((RecyclerView) listView).fling(0, velocityY);
        } else if (listView instanceof WebView) {
            ((WebView) listView).flingScroll(0, velocityY / 2);
        }
    }

    /**
     * Supplies the views the helper inspects; either may be null or of any type, in which case the
     * helper skips it.
     */
    public interface ScrollableContainer {
        View getVerticalScrollableView();

        View getHorizontalScrollableView();


        void onRefresh();
    }
}
