// Stands in for TTNet's cronet.AbsCronetDependAdapter: the app and device values the Cronet stack
// asks for.
package com.bytedance.ttnet.cronet;

public abstract class AbsCronetDependAdapter {
    public abstract void sendAppMonitorEvent(String json, String logType);

    public abstract boolean loggerDebug();

    public abstract String getIId();

    public abstract String getDeviceId();

    public abstract String getUserId();

    public abstract String getAppId();

    public abstract String getAppName();

    public abstract String getChannel();

    public abstract String getVersionCode();

    public abstract String getVersionName();

    public abstract String getUpdateVersionCode();

    public abstract String getManifestVersionCode();

    public abstract String getAbVersion();

    public abstract String getAbClient();

    public abstract String getAbFlag();

    public abstract String getAbFeature();

    public abstract String getUUID();

    public abstract String getOpenUdid();
}
