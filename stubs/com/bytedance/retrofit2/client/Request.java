// Stands in for the retrofit fork's client.Request: what an interceptor sees and may rewrite.
package com.bytedance.retrofit2.client;

import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.ArrayList;
import java.util.List;

public final class Request {
    private final String mMethod;
    private final String mUrl;
    private final List<Header> mHeaders;
    private final TypedOutput mBody;

    public Request(String method, String url, List<Header> headers, TypedOutput body) {
        mMethod = method;
        mUrl = url;
        mHeaders = headers == null ? new ArrayList<>() : new ArrayList<>(headers);
        mBody = body;
    }

    public String getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<Header> getHeaders() {
        return mHeaders;
    }

    public TypedOutput getBody() {
        return mBody;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private final Request mFrom;
        private String mUrl;
        private List<Header> mHeaders;

        Builder(Request from) {
            mFrom = from;
            mUrl = from.mUrl;
            mHeaders = from.mHeaders;
        }

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder headers(List<Header> headers) {
            mHeaders = headers;
            return this;
        }

        public Request build() {
            return new Request(mFrom.mMethod, mUrl, mHeaders, mFrom.mBody);
        }
    }
}
