/*
 * Wraps a GifDataPageList for a keyword and relays the list's loading callbacks to one observer,
 * which the layout helper passes in. The helper drives it through changeKeyword and load, and
 * reads hasMore, getData and the list's error fields after a load finishes. Error tips and codes
 * come straight from the list's errorTips and errorCode fields.
 */
package com.bytedance.mediachooser.gif;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.mediachooser.gif.model.GifImageData;
import com.bytedance.mediachooser.gif.request.GifDataPageList;
import com.ss.android.article.common.page.PageListObserver;

import java.util.List;

public class GifDataProvider implements PageListObserver {
    private GifDataPageList mGifDataPageList;
    protected PageListObserver mPageListObserver;
    private static final int LOADMORE_TRIGGER_COUNT = 5;
    protected RecyclerView.OnScrollListener mScrollListener;

    public GifDataProvider(String keyword, PageListObserver observer) {
        // The provider registers itself on the list, so every list event passes through here
        // before reaching the observer.
        mGifDataPageList = new GifDataPageList(keyword);
        mGifDataPageList.registerObserver(this);
        mPageListObserver = observer;
    }

    public void changeKeyword(String keyword) {
        if (mGifDataPageList != null) {
            mGifDataPageList.changeKeyword(keyword);
            // Sets the new keyword and then calls invalidate on the list, in that order, before
            // the caller's next load.
            mGifDataPageList.invalidate();
        }
    }

    public String getErrorTips(){
        return mGifDataPageList != null ? mGifDataPageList.errorTips : "";
    }

    public int getErrorCode(){
        // Returns -1 when there is no list. The helper's nonzero check treats that as an error.
        return mGifDataPageList != null ? mGifDataPageList.errorCode : -1;
    }

    public void cancel() {
        // cancel is called only while the list reports it is loading.
        if (mGifDataPageList != null && mGifDataPageList.isLoading()) {
            mGifDataPageList.cancel();
        }
    }

    public void load(boolean needCheck) {
        if (mGifDataPageList == null) {
            return;
        }
        if (needCheck) {
            mGifDataPageList.ensureHasMore();
        }
        mGifDataPageList.load();
    }

    public boolean hasMore() {
        if (mGifDataPageList != null) {
            return mGifDataPageList.hasMore();
        }
        return false;
    }

    @Override
    public void onStartLoading(boolean isFirstPage, boolean isLocalPage) {
        if (mPageListObserver != null) {
            mPageListObserver.onStartLoading(isFirstPage, isLocalPage);
        }
    }

    @Override
    public void onError(boolean isFirstPage, Throwable e) {
        if (mPageListObserver != null) {
            mPageListObserver.onError(isFirstPage, e);
        }
    }

    @Override
    public void onFinishLoading(boolean isFirstPage, boolean isLocalPage) {
        if (mPageListObserver != null && mGifDataPageList != null) {
            // Passes the list's own isFirstPage() instead of the flag it received, so the
            // observer's first-page decision follows the list's state.
            mPageListObserver.onFinishLoading(mGifDataPageList.isFirstPage(), isLocalPage);
        }
    }

    public List<GifImageData> getData() {
        return mGifDataPageList.getItems();
    }
}
