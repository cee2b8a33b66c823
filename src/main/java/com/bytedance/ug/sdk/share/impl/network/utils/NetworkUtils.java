package com.bytedance.ug.sdk.share.impl.network.utils;

import android.net.Uri;

import com.bytedance.ug.sdk.share.BuildConfig;
import com.bytedance.ug.sdk.share.impl.config.ShareConfigManager;

public class NetworkUtils {

    /**
     * The share server's address (the host's network config) followed by path.
     */
    public static String addHost(String path) {
        return ShareConfigManager.getInstance().getHost() + path;
    }

    /**
     * url with the app's ids and the SDK's version as query parameters.
     */
    public static String addCommonParams(String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("aid", ShareConfigManager.getInstance().getAppId())
                .appendQueryParameter("device_id", ShareConfigManager.getInstance().getDeviceId())
                .appendQueryParameter("device_platform", "android")
                .appendQueryParameter("share_sdk_version", BuildConfig.SHARE_VERSION)
                .build().toString();
    }
}
