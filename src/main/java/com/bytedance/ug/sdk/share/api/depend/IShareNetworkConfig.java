package com.bytedance.ug.sdk.share.api.depend;

import org.json.JSONObject;

/**
 * The host's HTTP client and the share server's address.
 */
public interface IShareNetworkConfig {
    String executeGet(int timeout, String url) throws Exception;

    String executePost(int timeout, String url, JSONObject jsonObject) throws Exception;

    int checkResponseException(Throwable e);

    String getHost();
}
