// Stands in for the analytics SDK's AppContext: the app identity that AppLog reads.
package com.ss.android.common;

import android.content.Context;

public interface AppContext {
    Context getContext();

    String getStringAppName();

    String getVersion();

    String getChannel();

    String getTweakedChannel();

    int getVersionCode();

    String getDeviceId_2();

    int getUpdateVersionCode();

    int getManifestVersionCode();

    String getManifestVersion();

    String getAbVersion();

    String getAbClient();

    String getAbFeature();

    long getAbFlag();

    String getAbGroup();

    int getAid();

    String getAppName();

    String getFeedbackAppKey();
}
