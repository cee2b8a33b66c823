package com.bytedance.im.core.client.callback;

/**
 * A listener of paged results: each page comes with the cursor of the next one and whether there
 * is one.
 */
public interface IPageRequestListener<T> extends IRequestListener<T> {

    void onResult(T result, long cursor, boolean hasMore);

    /**
     * Pages arrive through onResult.
     */
    @Override
    default void onSuccess(T result) {
    }
}
