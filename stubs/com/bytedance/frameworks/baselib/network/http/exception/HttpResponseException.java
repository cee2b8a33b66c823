// Stands in for the network lib's HttpResponseException: a response whose status is not 2xx.
package com.bytedance.frameworks.baselib.network.http.exception;

import java.io.IOException;

public class HttpResponseException extends IOException {
    private final int mStatusCode;

    public HttpResponseException(int statusCode, String message) {
        super(statusCode + " " + message);
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
