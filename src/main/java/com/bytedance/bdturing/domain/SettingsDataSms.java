/*
 * Presets the page URL and both hosts, and sets width and height to 0 instead of keeping the
 * inherited 300 by 203, so this variant carries no explicit size.
 */
package com.bytedance.bdturing.domain;

public class SettingsDataSms extends AbsSettingsData {

    private static final String SMS_CN_URL_DEFAULT =
            "https://cdn.example/secsdk-mobile-original/1.4.9/build/index.html";
    private static final String SMS_CN_HOST_DEFAULT = "https://rc.example";
    private static final String SMS_HOST_BOE = "https://rc-boe.example";

    public SettingsDataSms() {
        super();
        mUrl = SMS_CN_URL_DEFAULT;
        mHost = SMS_CN_HOST_DEFAULT;
        mBoeHost = SMS_HOST_BOE;
        mWidth = 0;
        mHeight = 0;
    }
}
