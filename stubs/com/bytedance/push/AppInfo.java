// Stands in for the push SDK's AppInfo: the app's identity for the push server. Push is a server
// service that is not rebuilt, so nothing reads it.
package com.bytedance.push;

public class AppInfo {
    public void setAid(int aid) {
    }

    public void setAppName(String appName) {
    }

    public void setChannel(String channel) {
    }

    public void setVersionName(String versionName) {
    }

    public void setVersionCode(int versionCode) {
    }

    public void setUpdateVersionCode(int updateVersionCode) {
    }
}
