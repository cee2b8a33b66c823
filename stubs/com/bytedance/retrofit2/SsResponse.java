// Stands in for the retrofit fork's SsResponse: a converted body with the raw HTTP response.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Response;

import java.util.List;

public final class SsResponse<T> {
    private final T mBody;
    private final Response mRaw;

    private SsResponse(T body, Response raw) {
        mBody = body;
        mRaw = raw;
    }

    public static <T> SsResponse<T> success(T body, Response raw) {
        return new SsResponse<>(body, raw);
    }

    public T body() {
        return mBody;
    }

    public Response raw() {
        return mRaw;
    }

    public int code() {
        return mRaw.getStatus();
    }

    public List<Header> headers() {
        return mRaw.getHeaders();
    }
}
