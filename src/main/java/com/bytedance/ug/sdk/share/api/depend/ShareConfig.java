/*
 * Holds the host's eight config parts and the debug switch. Only the Builder sets them, and the
 * getters return each as it was given.
 */
package com.bytedance.ug.sdk.share.api.depend;

/**
 * The host's parts that ShareSdk.init hands to the SDK.
 */
public class ShareConfig {
    /**
     * Each part stays null until the builder's matching setter runs.
     */
    private IShareAppConfig mAppConfig;
    private IShareEventConfig mEventConfig;
    private IShareImageConfig mImageConfig;
    private ISharePermissionConfig mPermissionConfig;
    private IShareKeyConfig mKeyConfig;
    private IShareNetworkConfig mNetworkConfig;
    private IShareLifecycleConfig mLifecycleConfig;
    private IShareDownloadConfig mDownloadConfig;
    /**
     * False unless setDebug(true) is called.
     */
    private boolean mDebug;

    public IShareAppConfig getAppConfig() {
        return mAppConfig;
    }

    public IShareEventConfig getEventConfig() {
        return mEventConfig;
    }

    public IShareImageConfig getImageConfig() {
        return mImageConfig;
    }

    public ISharePermissionConfig getPermissionConfig() {
        return mPermissionConfig;
    }

    public IShareKeyConfig getKeyConfig() {
        return mKeyConfig;
    }

    public IShareNetworkConfig getNetworkConfig() {
        return mNetworkConfig;
    }

    public IShareLifecycleConfig getLifecycleConfig() {
        return mLifecycleConfig;
    }

    public IShareDownloadConfig getDownloadConfig() {
        return mDownloadConfig;
    }

    /** Debug mode shows the error codes of failed shares as toasts. */
    public boolean isDebug() {
        return mDebug;
    }

    public static class Builder {
        /**
         * One config per builder, created with it; build hands out this same object rather than a
         * copy.
         */
        private final ShareConfig mConfig = new ShareConfig();

        /**
         * Each setter returns this builder so calls can chain, and a second call for the same part
         * replaces the first.
         */
        public Builder setAppConfig(IShareAppConfig config) {
            mConfig.mAppConfig = config;
            return this;
        }

        public Builder setEventConfig(IShareEventConfig config) {
            mConfig.mEventConfig = config;
            return this;
        }

        public Builder setImageConfig(IShareImageConfig config) {
            mConfig.mImageConfig = config;
            return this;
        }

        public Builder setPermissionConfig(ISharePermissionConfig config) {
            mConfig.mPermissionConfig = config;
            return this;
        }

        public Builder setKeyConfig(IShareKeyConfig config) {
            mConfig.mKeyConfig = config;
            return this;
        }

        public Builder setNetworkConfig(IShareNetworkConfig config) {
            mConfig.mNetworkConfig = config;
            return this;
        }

        public Builder setLifecycleConfig(IShareLifecycleConfig config) {
            mConfig.mLifecycleConfig = config;
            return this;
        }

        public Builder setDownloadConfig(IShareDownloadConfig config) {
            mConfig.mDownloadConfig = config;
            return this;
        }

        public Builder setDebug(boolean debug) {
            mConfig.mDebug = debug;
            return this;
        }

        /**
         * May be called more than once; each call returns the same object, so setters used after
         * build still change that config.
         */
        public ShareConfig build() {
            return mConfig;
        }
    }
}
