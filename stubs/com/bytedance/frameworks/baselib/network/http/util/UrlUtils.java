// Stands in for the network lib's http.util.UrlUtils.
package com.bytedance.frameworks.baselib.network.http.util;

import android.util.Pair;

import java.util.Map;

import okhttp3.HttpUrl;

public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * Splits url into (base "scheme://host[:port]/", path) and puts its query parameters into
     * params; null when url can't be parsed.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> params) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return null;
        }
        if (params != null) {
            for (String name : parsed.queryParameterNames()) {
                params.put(name, parsed.queryParameter(name));
            }
        }
        return new Pair<>(parsed.resolve("/").toString(), parsed.encodedPath());
    }
}
