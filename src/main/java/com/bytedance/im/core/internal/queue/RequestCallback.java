package com.bytedance.im.core.internal.queue;

/**
 * Told on the main thread whether a request and its handling succeeded.
 */
public interface RequestCallback {

    void onSuccess(RequestItem item);

    void onFailure(RequestItem item);
}
