// Stands in for the app-services AppCommonContext: the app's identity (context, ids, versions,
// channel, experiment values) that the host registers with ServiceManager.
package com.bytedance.services.app.common.context.api;

import android.content.Context;

public interface AppCommonContext {
    Context getContext();

    String getDeviceId_2();

    int getAid();

    String getAppName();

    String getStringAppName();

    String getSdkAppId();

    String getChannel();

    String getTweakedChannel();

    String getVersion();

    int getVersionCode();

    int getUpdateVersionCode();

    String getManifestVersion();

    int getManifestVersionCode();

    String getFeedbackAppKey();

    String getAbClient();

    String getAbVersion();

    String getAbGroup();

    String getAbFeature();

    long getAbFlag();
}
