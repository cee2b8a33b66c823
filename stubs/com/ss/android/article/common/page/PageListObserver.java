// Stands in for the article SDK's page.PageListObserver: told when a page list starts, ends or
// fails a load.
package com.ss.android.article.common.page;

public interface PageListObserver {
    void onStartLoading(boolean isFirstPage, boolean isLocalPage);

    void onFinishLoading(boolean isFirstPage, boolean isLocalPage);

    void onError(boolean isFirstPage, Throwable e);
}
