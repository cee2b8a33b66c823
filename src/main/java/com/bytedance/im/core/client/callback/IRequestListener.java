package com.bytedance.im.core.client.callback;

import com.bytedance.im.core.model.IMError;

/**
 * The outcome of one request, on the main thread.
 */
public interface IRequestListener<T> {

    void onSuccess(T result);

    void onFailure(IMError error);
}
