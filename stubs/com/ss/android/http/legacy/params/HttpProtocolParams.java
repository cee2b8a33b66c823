// Stands in for the legacy HTTP lib's params.HttpProtocolParams.
package com.ss.android.http.legacy.params;

import org.apache.http.params.HttpParams;

public final class HttpProtocolParams {
    private HttpProtocolParams() {
    }

    public static void setUserAgent(HttpParams params, String userAgent) {
        params.setParameter("http.useragent", userAgent);
    }
}
