/*
 * The Builder fills the app-level fields, and build binds them to the application context.
 * Afterwards, setDeviceId, setInstallId and setChallengeCode change the per-request values on that
 * same object. BdTuring reads the getters when it builds the page URL and the event parameters.
 * The OS and device getters read the Build constants on each call instead of storing them.
 */
package com.bytedance.bdturing;

import android.content.Context;
import android.os.Build;

/**
 * The app and device values that the verification page and the event reports carry. The ids and
 * the challenge code change per request, so they can be set after build.
 */
public class BdTuringConfig {
    /**
     * Fixed version string returned by getSdkVersion.
     */
    private static final String SDK_VERSION = "1.0.0";

    private Context mContext;
    private String mAppId;
    private String mAppName;
    private String mAppVersion;
    private String mLanguage;
    private String mChannel;
    private String mDeviceId;
    private String mInstallId;
    /**
     * Stays 0 until setChallengeCode is called; BdTuring sends it as its decimal text under
     * "challenge_code".
     */
    private int mChallengeCode;

    public BdTuringConfig setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    public BdTuringConfig setInstallId(String installId) {
        mInstallId = installId;
        return this;
    }

    public BdTuringConfig setChallengeCode(int challengeCode) {
        mChallengeCode = challengeCode;
        return this;
    }

    Context getContext() {
        return mContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * Returns the value given to Builder.language, which BdTuring sends as the "lang" parameter.
     */
    public String getLocale() {
        return mLanguage;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getInstallId() {
        return mInstallId;
    }

    public int getChallengeCode() {
        return mChallengeCode;
    }

    /** The app gives no user id. */
    public String getUserId() {
        return null;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getOsName() {
        return "android";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public static class Builder {
        /**
         * The builder writes straight into one config object, and build returns that same object.
         * Calling builder setters after build therefore changes the config already handed out, and
         * building twice gives the same instance.
         */
        private final BdTuringConfig mConfig = new BdTuringConfig();

        public Builder appId(String appId) {
            mConfig.mAppId = appId;
            return this;
        }

        public Builder appName(String appName) {
            mConfig.mAppName = appName;
            return this;
        }

        public Builder appVersion(String appVersion) {
            mConfig.mAppVersion = appVersion;
            return this;
        }

        public Builder language(String language) {
            mConfig.mLanguage = language;
            return this;
        }

        public Builder channel(String channel) {
            mConfig.mChannel = channel;
            return this;
        }

        public BdTuringConfig build(Context context) {
            // Storing the application context keeps the config from holding an activity; the
            // context passed in must be non-null.
            mConfig.mContext = context.getApplicationContext();
            return mConfig;
        }
    }
}
