// Stands in for the retrofit fork's client.Response: the raw HTTP response (URL, status, headers,
// body bytes).
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedInput;

import java.util.List;

public final class Response {
    private final String mUrl;
    private final int mStatus;
    private final List<Header> mHeaders;
    private final TypedInput mBody;

    public Response(String url, int status, List<Header> headers, TypedInput body) {
        mUrl = url;
        mStatus = status;
        mHeaders = headers;
        mBody = body;
    }

    public String getUrl() {
        return mUrl;
    }

    public int getStatus() {
        return mStatus;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    public TypedInput getBody() {
        return mBody;
    }
}
