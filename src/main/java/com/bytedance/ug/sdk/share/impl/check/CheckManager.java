/*
 * Holds a process-wide registration flag and inspects a share configuration only in debug mode. A
 * present lifecycle config marks registration as done, and setRegister can also set the flag
 * directly.
 */
package com.bytedance.ug.sdk.share.impl.check;

import com.bytedance.ug.sdk.share.api.depend.ShareConfig;

public class CheckManager {

    private boolean mIsRegister;

    private CheckManager() {
    }

    /**
     * The instance lives in a nested holder class, so it is created the first time getInstance
     * runs.
     */
    public static CheckManager getInstance() {
        return Singleton.sInstance;
    }

    public void setRegister(boolean isRegister) {
        this.mIsRegister = isRegister;
    }

    public void checkConfig(ShareConfig shareConfig) {
        if (shareConfig == null) {
            return;
        }
        // Release builds skip every check below.
        if (!shareConfig.isDebug()) {
            return;
        }
        if (shareConfig.getLifecycleConfig() != null) {
            mIsRegister = true;
        }
        if (!mIsRegister) {
        }
        if (shareConfig.getNetworkConfig() == null) {
        }
        if (shareConfig.getAppConfig() == null) {
        }
        if (shareConfig.getImageConfig() == null) {
        }
        if (shareConfig.getEventConfig() == null) {
        }
        if (shareConfig.getDownloadConfig() == null) {
        }

        if (shareConfig.getKeyConfig() == null) {

        }
        if (shareConfig.getPermissionConfig() == null) {

        }
    }

    private static class Singleton {
        private static CheckManager sInstance = new CheckManager();
    }
}
