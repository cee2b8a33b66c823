package com.bytedance.smash.journeyapps.barcodescanner;

/**
 * Filled by ScanSettingConverter from stored JSON, or by DefaultScanSettingModel when nothing is
 * stored.
 */
public class ScanSettingModel {
    public boolean disable;

    public String safeUrlPrefix;
}
