/*
 * Drives GIF loading for the layout. It owns a GifDataProvider, watches the recycler's scroll to
 * request further pages, and turns the provider's page callbacks into view-state calls on an
 * ICommentGifActionlistener. prepare must be called after setCommentGifActionListener, since it
 * reads the listener's recycler. The static searchCallCount, bumped by the layout on each search,
 * lets onFinishLoading drop a stale result and load the newest keyword instead.
 */
package com.bytedance.mediachooser.gif;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.mediachooser.gif.listener.ICommentGifActionlistener;
import com.ss.android.article.common.page.PageListObserver;

public class CommentGifLayoutHelper implements PageListObserver {
    private GifDataProvider mDataProvider;
    /**
     * Example: with 20 adapter items, a scroll that stops with last visible position 19 loads
     * more, because 19 > 20 - 2, while position 18 does not.
     */
    private static final int LOADMORE_TRIGGER_COUNT = 2;
    private ICommentGifActionlistener mCommentGifListener;
    /**
     * Static, so every helper instance shares one count of searches issued since the last finished
     * load.
     */
    public static int searchCallCount = 0;
    private Context mContext;

    public CommentGifLayoutHelper(Context context) {
        this.mContext = context;
    }

    public void setCommentGifActionListener(ICommentGifActionlistener listener) {
        mCommentGifListener = listener;
    }

    public void prepare() {
        // The provider starts with an empty keyword and reports its page events back to this
        // helper.
        mDataProvider = new GifDataProvider("", this);

        if (mCommentGifListener == null || mCommentGifListener.getRecycleView() == null) return;
        mCommentGifListener.getRecycleView().setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a LinearLayoutManager can report the last visible position, so any other
                // manager skips load-more.
                if (!LinearLayoutManager.class.isInstance(recyclerView.getLayoutManager())) {
                    return;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                int lastVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                if (lastVisible > adapter.getItemCount() - LOADMORE_TRIGGER_COUNT && mDataProvider.hasMore()) {
                    loadMore(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public void loadMore(boolean needCheck) {
        // needCheck true makes the provider call ensureHasMore before loading. Scroll-triggered
        // loads pass false.
        mDataProvider.load(needCheck);
    }

    public void loadGifData() {
        if (mCommentGifListener != null && mDataProvider != null) {
            // Takes the keyword from the search box. changeKeyword also invalidates the page list
            // before this load.
            mDataProvider.changeKeyword(mCommentGifListener.getKeyWord());
            mDataProvider.load(false);
        }
    }

    public String getErrorTips(){
        return mDataProvider != null ? mDataProvider.getErrorTips() : "";
    }

    @Override
    public void onStartLoading(boolean isFirstPage, boolean isLocalPage) {
        if (mCommentGifListener == null) return;
        // The first page replaces the whole gallery area with the loading view. Later pages show
        // the footer item and scroll to the last position so it is visible.
        if (isFirstPage) {
            mCommentGifListener.showLoading();
        } else {
            mCommentGifListener.showLoadingMore();
            if (mCommentGifListener.getRecycleView() != null) {
                mCommentGifListener.getRecycleView().scrollToPosition(mCommentGifListener.getRecycleView().getAdapter().getItemCount() - 1);
            }
        }
    }

    @Override
    public void onFinishLoading(boolean isFirstPage, boolean isLocalPage) {
        // Example: two quick keystrokes raise the count from 0 to 2. When the first request
        // finishes, this branch sets the count to 1, cancels any load still running and reloads
        // with the current text. That reload does not increment, so its finish sees 1, resets the
        // count to 0 and shows results.
        if (searchCallCount > 1) {
            searchCallCount = 1;
            if (mDataProvider != null)
                mDataProvider.cancel();
            loadGifData();
            return;
        } else {
            searchCallCount = 0;
        }

        // A nonzero error code from the page list is treated as a failure even though loading
        // finished, and it is routed through onError.
        if (mDataProvider != null && mDataProvider.getErrorCode() != 0) {
            onError(isFirstPage, null);
            return;
        }

        if (mCommentGifListener == null || mCommentGifListener.getRecycleView() == null || mDataProvider == null) return;
        if (isFirstPage) {
            // A new first page scrolls back to the top.
            mCommentGifListener.getRecycleView().scrollToPosition(0);
        }
        mCommentGifListener.hideLoading();
        mCommentGifListener.onGifDataLoadedSuccess(mDataProvider.getData());
        // The footer stays as a loading item while more pages exist, and is removed on the last
        // page.
        if (!mDataProvider.hasMore()) {
            mCommentGifListener.hideLoadingMore();
        } else {
            mCommentGifListener.showLoadingMore();
        }
    }

    @Override
    public void onError(boolean isFirstPage, Throwable e) {
        if (mCommentGifListener == null) return;
        // A failed first page replaces the gallery with the error text. A failed later page only
        // turns the footer into a retry item.
        if (isFirstPage) {
            mCommentGifListener.showLoadError();
        } else {
            mCommentGifListener.showLoadRetry();
        }
    }

    /**
     * describe     : 通过设置TouchDelegate 扩大点击区域
     */
    public void expandViewTouchDelegate(final View view,
                                        final int top,
                                        final int bottom,
                                        final int left,
                                        final int right) {

        ((View) view.getParent()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the parent's queue, so the hit rect is read later rather than while
                // views are still being built. The rect is in the parent's coordinates and is
                // widened by the given pixel amounts. A parent holds one TouchDelegate, so calling
                // this for a second child of the same parent replaces the first.
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                // Installs the delegate only when the parent is a View.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }
}
