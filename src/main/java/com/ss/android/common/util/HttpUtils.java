package com.ss.android.common.util;

public final class HttpUtils {

    private HttpUtils() {
    }

    /** Whether url starts with http:// or https://, in any case. */
    public static boolean isHttpUrl(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8));
    }
}
