/*
 * Holds the app identity used for crash reporting. Each setter returns this so calls can be
 * chained, and each getter returns exactly what was last set. Aid and channel are marked @NonNull
 * but stay null until setAid and setChannel run, so those two setters must be called before the
 * getters are relied on.
 */
package com.bytedance.crash;

import androidx.annotation.NonNull;

/**
 * app传入的参数。
 */
class AppStrategy {
    /**
     * 报错的url。
     */
    private String mDefaultReportUrl;

    /**
     * 填入app id
     */
    @NonNull
    private String mAid;

    /**
     * 渠道。
     */
    @NonNull
    private String mChannel;

    /**
     * app的versionName
     */
    private String mVersionName;

    /**
     * app的VersionCode
     */
    private int mVersionCode;

    /**
     * 更新后的app的VersionName
     */
    private String mUpdateVersionName;

    /**
     * 更新后的app的VersionCode
     */
    private int mUpdateVersionCode;

    /**
     * 填入应用的名字
     */
    private String mProcessName;

    /**
     * Leaves every string null and both version codes 0 until the matching setter runs.
     */
    public AppStrategy() {
    }

    /**
     * Chained use looks like new AppStrategy().setAid(a).setChannel(c), where each call returns
     * the same instance.
     */
    public AppStrategy setAid(@NonNull String aid) {
        mAid = aid;
        return this;
    }

    public AppStrategy setChannel(String channel) {
        this.mChannel = channel;
        return this;
    }

    public AppStrategy setVersionName(String versionName) {
        this.mVersionName = versionName;
        return this;
    }

    public AppStrategy setVersionCode(int versionCode) {
        this.mVersionCode = versionCode;
        return this;
    }

    public AppStrategy setUpdateVersionName(String updateVersionName) {
        this.mUpdateVersionName = updateVersionName;
        return this;
    }

    /**
     * Kept separately from mVersionCode, so both the current and the updated version can be
     * reported.
     */
    public AppStrategy setUpdateVersionCode(int updateVersionCode) {
        this.mUpdateVersionCode = updateVersionCode;
        return this;
    }

    public AppStrategy setProcessName(String processName) {
        this.mProcessName = processName;
        return this;
    }

    /**
     * Carries no null annotation, so the getter may return null if this setter is never called.
     */
    public AppStrategy setDefaultReportUrl(String url) {
        this.mDefaultReportUrl = url;
        return this;
    }

    public String getDefaultReportUrl() {
        return mDefaultReportUrl;
    }

    @NonNull
    public String getAid() {
        return mAid;
    }

    @NonNull
    public String getChannel() {
        return mChannel;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public int getVersionCode() {
        return mVersionCode;
    }

    public String getUpdateVersionName() {
        return mUpdateVersionName;
    }

    public int getUpdateVersionCode() {
        return mUpdateVersionCode;
    }

    public String getProcessName() {
        return mProcessName;
    }
}
