package com.bytedance.article.common.network;

import com.bytedance.common.utility.NetworkClient;
import com.ss.android.common.util.NetworkUtils;

/**
 * The app's NetworkClient. It posts through NetworkUtils, so the interceptors that the app installs
 * run on each request; a response outside 2xx throws HttpResponseException.
 */
public class SSNetworkClient extends NetworkClient {

    @Override
    public String post(String url, byte[] data, String contentType) throws Exception {
        return NetworkUtils.executePost(-1, url, data, null, contentType);
    }
}
