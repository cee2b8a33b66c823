/*
 * Adds the SDK's name and version to each event's parameters, then passes the event to AppLog's
 * onEventV3Bundle.
 */
package com.bytedance.ug.cloud;

import android.os.Bundle;

import com.ss.android.common.lib.AppLogNewUtils;

/** Sends events to AppLog, each stamped with the SDK's name and version. */
class AppLogEventUploader implements IEventUploader {
    private final String mSdkName;
    private final String mSdkVersion;

    AppLogEventUploader(String sdkName, String sdkVersion) {
        mSdkName = sdkName;
        mSdkVersion = sdkVersion;
    }

    @Override
    public void onEvent(String event, Bundle params) {
        // Writes into the caller's bundle, replacing any sdk_name or sdk_version keys it already
        // held.
        params.putString("sdk_name", mSdkName);
        params.putString("sdk_version", mSdkVersion);
        AppLogNewUtils.onEventV3Bundle(event, params);
    }
}
