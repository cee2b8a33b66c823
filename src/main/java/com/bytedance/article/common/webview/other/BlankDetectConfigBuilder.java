/*
 * Collects blank-detection settings through chained setters. Each build call turns the current
 * values into a new BlankDetectConfig, so one builder can produce several configs.
 */
package com.bytedance.article.common.webview.other;

import com.bytedance.article.common.webview.other.BlankDetectConfig.DetectType;

public class BlankDetectConfigBuilder {

    /**
     * Unset fields keep Java's zero values: false, 0, 0.0 and a null type. A config built with
     * nothing set reads detectCount as 1 and the interval as 300 after clamping, and its type
     * falls back to PIX. Quality 0 and ratio 0.0 are in range, though, so they are returned as
     * they are.
     */
    private boolean enable;
    private int compressQuality, detectCount, detectInterval;
    private double compressRatio;
    private boolean enableGetDom = false;
    private DetectType mDetectType;

    public static BlankDetectConfigBuilder create() {
        return new BlankDetectConfigBuilder();
    }

    public BlankDetectConfigBuilder setEnableGetDom(boolean enableGetDom) {
        this.enableGetDom = enableGetDom;
        return this;
    }

    public BlankDetectConfigBuilder setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }

    public BlankDetectConfigBuilder setDetectType(DetectType detectType) {
        this.mDetectType = detectType;
        return this;
    }

    public BlankDetectConfigBuilder setDetectCount(int detectCount) {
        this.detectCount = detectCount;
        return this;
    }

    public BlankDetectConfigBuilder setDetectInterval(int detectInterval) {
        this.detectInterval = detectInterval;
        return this;
    }

    public BlankDetectConfigBuilder setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
        return this;
    }

    public BlankDetectConfigBuilder setCompressRatio(double compressRatio) {
        this.compressRatio = compressRatio;
        return this;
    }

    public BlankDetectConfig build() {
        return new BlankDetectConfig(enable, mDetectType, detectCount, detectInterval, compressQuality, compressRatio, enableGetDom);
    }
}
