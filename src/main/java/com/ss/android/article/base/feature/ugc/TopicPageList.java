package com.ss.android.article.base.feature.ugc;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.base.feature.ugc.response.ListResponse;
import com.ss.android.article.common.page.PageListObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Items loaded page by page through the subclass's call; a first page's items replace the list,
 * each later page's are added to it. invalidate() makes the next load a first page again.
 * Observers hear each load start, end or fail; answers of a call that was cancelled or replaced
 * are dropped.
 */
public abstract class TopicPageList<RESPONSE extends ListResponse<ITEM>, ITEM> implements Callback<RESPONSE> {
    private final List<ITEM> mItems = new ArrayList<>();
    private final List<PageListObserver> mObservers = new ArrayList<>();
    private Call<RESPONSE> mCall;
    private boolean mLoading;
    private boolean mHasMore = true;
    private boolean mFirstPage = true;

    protected abstract Call<RESPONSE> onCreateCall();

    protected abstract boolean getHasMoreFromResponse(RESPONSE response);

    protected void onLoadItemFromResponse(RESPONSE response, List<ITEM> items) {
        items.addAll(response.getItems());
    }

    public void registerObserver(PageListObserver observer) {
        mObservers.add(observer);
    }

    /**
     * Starts loading the next page, unless a load is running or no page is left.
     */
    public void load() {
        if (mLoading || !mHasMore) {
            return;
        }
        mLoading = true;
        for (PageListObserver observer : mObservers) {
            observer.onStartLoading(mFirstPage, false);
        }
        mCall = onCreateCall();
        mCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<RESPONSE> call, SsResponse<RESPONSE> response) {
        if (call != mCall) {
            return;
        }
        mLoading = false;
        if (mFirstPage) {
            mItems.clear();
        }
        if (response.body() != null) {
            onLoadItemFromResponse(response.body(), mItems);
        }
        mHasMore = getHasMoreFromResponse(response.body());
        for (PageListObserver observer : mObservers) {
            observer.onFinishLoading(mFirstPage, false);
        }
        mFirstPage = false;
    }

    @Override
    public void onFailure(Call<RESPONSE> call, Throwable t) {
        if (call != mCall) {
            return;
        }
        mLoading = false;
        for (PageListObserver observer : mObservers) {
            observer.onError(mFirstPage, t);
        }
    }

    public void invalidate() {
        mFirstPage = true;
        mHasMore = true;
    }

    public void ensureHasMore() {
        mHasMore = true;
    }

    public void cancel() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mLoading = false;
    }

    public boolean isLoading() {
        return mLoading;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public boolean isFirstPageLoading() {
        return mFirstPage;
    }

    public List<ITEM> getItems() {
        return mItems;
    }
}
