package com.bytedance.ug.sdk.share.impl.utils;

import android.webkit.URLUtil;

public class HttpUtils {

    /**
     * Whether url is an http or https address (rather than a local path).
     */
    public static boolean isUrl(String url) {
        return URLUtil.isNetworkUrl(url);
    }
}
