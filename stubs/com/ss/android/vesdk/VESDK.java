// Stands in for the VE SDK's entry point (a camera / editing renderer that is not rebuilt): the
// settings are taken and dropped; init marks the SDK ready for VERecorder.
package com.ss.android.vesdk;

import android.content.Context;

import com.bef.effectsdk.AssetResourceFinder;

public final class VESDK {
    static volatile boolean sInited;

    private VESDK() {
    }

    public static void init(Context context, String workspace) {
        sInited = true;
    }

    public static void setCloudConfigEnable(boolean enable) {
    }

    public static void setMonitorServer(int server) {
    }

    public static void setCloudConfigServer(int server) {
    }

    public static void setEffectResourceFinder(AssetResourceFinder finder) {
    }

    public static void setLogLevel(byte level) {
    }

    public static void setAssetManagerEnable(boolean enable) {
    }

    /** There are no effect model files here, so none ever need updating. */
    public static boolean needUpdateEffectModelFiles() {
        return false;
    }

    public static void updateEffectModelFiles() throws VEException {
    }

    public static void setAppFiled(VEAppField field) {
    }

    public static String getEffectSDKVer() {
        return "0.0.0";
    }

    public static void setAB(VEAB ab) {
    }
}
