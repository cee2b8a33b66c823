/*
 * Performs the share SDK's HTTP traffic through the app's NetworkUtils. GET passes the caller's
 * timeout through, and POST sends the JSON body GZIP-compressed as JSON. Every response exception
 * maps to code 0, and a fixed host is reported.
 */
package com.android.et.english.plugins.share.config;

import com.bytedance.ug.sdk.share.api.depend.IShareNetworkConfig;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

public class ShareNetworkImpl implements IShareNetworkConfig {

    @Override
    public String executeGet(int timeout, String url) throws Exception {
        return NetworkUtils.executeGet(timeout, url);
    }

    @Override
    public String executePost(int timeout, String url, JSONObject jsonObject) throws Exception {
        // getBytes() uses the platform default charset, which on Android is UTF-8, matching the
        // declared content type.
        return NetworkUtils.executePost(-1, url, jsonObject.toString().getBytes(),
                com.bytedance.common.utility.NetworkUtils.CompressType.GZIP, "application/json; charset=utf-8");
    }

    @Override
    public int checkResponseException(Throwable e) {
        return 0;
    }

    @Override
    public String getHost() {
        return "https://api.share.example";
    }
}
