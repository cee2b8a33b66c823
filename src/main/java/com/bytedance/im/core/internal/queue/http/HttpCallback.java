package com.bytedance.im.core.internal.queue.http;

/**
 * The host's answer to an HttpRequest: the body of a successful (2xx) response, the encoded IM
 * Response, or why there is none.
 */
public interface HttpCallback {

    void onSuccess(byte[] body);

    void onFailure(Exception e);
}
