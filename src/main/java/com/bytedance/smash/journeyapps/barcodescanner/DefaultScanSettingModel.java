/*
 * Builds the default ScanSettingModel handed out through create(): disable is false and
 * safeUrlPrefix gets a fixed prefix string.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import com.bytedance.news.common.settings.api.annotation.IDefaultValueProvider;

public class DefaultScanSettingModel implements IDefaultValueProvider<ScanSettingModel> {
    @Override
    public ScanSettingModel create() {
        ScanSettingModel model = new ScanSettingModel();
        model.disable = false;
        model.safeUrlPrefix = "https://link.redirect.example/?aid=YOUR_APP_ID&lang=zh&scene=qrcode&target=";
        return model;
    }
}
