/*
 * Presets the page URL, the two host addresses and a 300 by 303 size, overriding the base 300 by
 * 203 defaults; every field stays public and can be reassigned afterwards.
 */
package com.bytedance.bdturing.domain;

public class SettingsDataImg extends AbsSettingsData {

    private static final String H5_CN_URL_DEFAULT =
            "https://cdn.example/secsdk-captcha/2.1.13/build/index.html";
    private static final String VERIFY_HOST_DEFAULT = "https://verify.example/";
    private static final String VERIFY_HOST_BOE = "https://boe-verify.example/";

    public SettingsDataImg() {
        super();
        mUrl = H5_CN_URL_DEFAULT;
        mHost = VERIFY_HOST_DEFAULT;
        mBoeHost = VERIFY_HOST_BOE;
        mWidth = 300;
        mHeight = 303;
    }
}
