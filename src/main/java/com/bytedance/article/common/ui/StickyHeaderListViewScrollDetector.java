/*
 * Turns list scroll callbacks into direction events. It records the top child's offset as a
 * baseline, then reports onScrollDown or onScrollUp once that offset moves beyond a threshold in
 * one direction, or once the first visible item changes. dirtyScroll means the baseline must be
 * re-taken; it is set on idle, on an item count change, while header rows are visible and after
 * each report. Events from any view other than the attached list are ignored, and
 * attachHeaderLayout enables the onHeaderException check.
 */
package com.bytedance.article.common.ui;

import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.bytedance.article.common.utils.ListViewUtils;

public abstract class StickyHeaderListViewScrollDetector implements AbsListView.OnScrollListener {

    private static final String TAG = StickyHeaderListViewScrollDetector.class.getSimpleName();

    private void log(String msg) {
        if (debug()) {
            Log.e(TAG, msg);
        }
    }

    private int mScrollUpThreshold;
    private int mScrollDownThreshold;

    private int mPreviousFirstVisibleItem;
    /**
     * When true, the next onScroll only records a new baseline instead of comparing.
     */
    private boolean dirtyScroll = true;
    private AbsListView mListView;
    private StickyHeaderLayout mHeaderLayout;

    private int mLastTotalCount;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view != mListView) {
            return;
        }
        if (scrollState == SCROLL_STATE_IDLE) {
            dirtyScroll = true;
        }
    }

    private int mLastScrollY;


    public abstract void onHeaderException();

    public abstract void onScrollUp();

    public abstract void onScrollDown();

    public abstract void onFirstItemVisible();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view != mListView || mListView.getAdapter() == null || totalItemCount == 0) {
            return;
        }

        // 总数变化时的脏数据处理
        if (totalItemCount != mLastTotalCount) {
            dirtyScroll = true;
            mLastTotalCount = totalItemCount;
        }

        // 列表未在顶部而头部未收起时，通知头部状态异常
        if (mHeaderLayout != null && !ListViewUtils.isScrollToTopNow(mListView) && !mHeaderLayout.isHeaderHidden()) {
            onHeaderException();
            return;
        }

        // 如果是listView，并且第一个item在header的范围内，那么始终处于dirty状态
        if ((view instanceof ListView && firstVisibleItem <= ((ListView) view).getHeaderViewsCount())) {
            onFirstItemVisible();
            dirtyScroll = true;
        } else {
            // 重新记录起始位置
            if (dirtyScroll) {
                dirtyScroll = false;
                mPreviousFirstVisibleItem = firstVisibleItem;
                mInitScrollY = getTopItemScrollY();
                mLastScrollY = mInitScrollY;
            } else {
                // 确定是同一行
                if (isSameRow(firstVisibleItem)) {
                    int newScrollY = getTopItemScrollY();
                    boolean isSignificantDelta = false;

                    // 向下滚动
                    if (newScrollY >= mLastScrollY && mLastScrollY >= mInitScrollY) {
                        mLastScrollY = newScrollY;
                        isSignificantDelta = Math.abs(mInitScrollY - mLastScrollY) > mScrollDownThreshold;
                        if (isSignificantDelta) {
                            onScrollDown();
                            dirtyScroll = true;
                        }
                        return;
                    }

                    // 向上滚动
                    if (newScrollY <= mLastScrollY && mLastScrollY <= mInitScrollY) {
                        mLastScrollY = newScrollY;
                        isSignificantDelta = Math.abs(mInitScrollY - mLastScrollY) > mScrollUpThreshold;
                        if (isSignificantDelta) {
                            onScrollUp();
                            dirtyScroll = true;
                        }
                        return;
                    }
                    // The direction reversed against the baseline, so measuring starts over.
                    dirtyScroll = true;
                } else {
                    // A higher first item index means the content moved up, so onScrollUp fires;
                    // an equal index cannot reach here, so any lower index gives onScrollDown.
                    if (firstVisibleItem > mPreviousFirstVisibleItem) {
                        onScrollUp();
                    } else {
                        onScrollDown();
                    }
                    dirtyScroll = true;
                }
            }
        }
    }

    public void setScrollThreshold(int threshold) {
        this.mScrollUpThreshold = threshold;
        this.mScrollDownThreshold = threshold;
    }

    public void setScrollUpThreshold(int threshold) {
        this.mScrollUpThreshold = threshold;
    }

    public void setScrollDownThreshold(int threshold) {
        this.mScrollDownThreshold = threshold;
    }

    public void attachListView(@NonNull AbsListView listView) {
        this.mListView = listView;
    }

    public void attachHeaderLayout(StickyHeaderLayout headerLayout) {
        this.mHeaderLayout = headerLayout;
    }

    private boolean isSameRow(int firstVisibleItem) {
        return firstVisibleItem == mPreviousFirstVisibleItem;
    }

    private int mInitScrollY;

    /**
     * Top edge in pixels of the first attached child, or 0 when there is none.
     */
    private int getTopItemScrollY() {
        if (mListView == null || mListView.getChildAt(0) == null) {
            return 0;
        }
        View topChild = mListView.getChildAt(0);
        return topChild.getTop();
    }

    private boolean debug() {
        return false;
    }
}
