/*
 * Presets the page URL and a 300 by 318 size over the base defaults; here mHost and mBoeHost get
 * the same address, unlike in the other subclasses.
 */
package com.bytedance.bdturing.domain;

public class SettingsDataQa extends AbsSettingsData {

    private static final String QA_CN_URL_DEFAULT = "https://qa.web.example";
    private static final String QA_HOST_DEFAULT = "https://rc-boe.example";
    private static final String QA_HOST_BOE = "https://rc-boe.example";

    public SettingsDataQa() {
        super();
        mUrl = QA_CN_URL_DEFAULT;
        mHost = QA_HOST_DEFAULT;
        mBoeHost = QA_HOST_BOE;
        mWidth = 300;
        mHeight = 318;
    }
}
