// Stands in for the effect manager's EffectRequest: one HTTP request that the app's
// IEffectNetWorker carries out.
package com.ss.android.ugc.effectmanager.common;

import java.util.Collections;
import java.util.Map;

public class EffectRequest {
    private final String mHttpMethod;
    private final String mUrl;

    public EffectRequest(String httpMethod, String url) {
        mHttpMethod = httpMethod;
        mUrl = url;
    }

    public String getHttpMethod() {
        return mHttpMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public Map<String, Object> getParams() {
        return Collections.emptyMap();
    }

    public String getContentType() {
        return "application/json";
    }
}
