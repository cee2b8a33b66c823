/*
 * Holds the settings for blank-page detection: how many checks to run, how far apart they are,
 * which detection type to use, the compression quality and ratio, and whether to fetch the DOM.
 * The count and interval getters clamp their values to fixed ranges. The safeGet methods fall back
 * to the shared default instance when a value is null or out of range. That default is built with
 * zero values and then filled in by the static block.
 */
package com.bytedance.article.common.webview.other;

/**
 * 检测配置, 有默认的配置
 */
public class BlankDetectConfig implements Cloneable {

    private int detectCount = 8;              // 默认检测次数为8
    private int detectInterval = 1000;        // 默认每隔1000ms检测一次
    private boolean enableGetDom = false;
    private boolean enable = false;

    private DetectType mDetectType;

    private int compressQuality = -1;          // 默认质量 80
    private double compressRatio = -1;        // 默认压缩比例 0.003

    /**
     * Static initializers run in source order, so this is built before the static block below sets
     * its values. getDefault returns this shared mutable instance, so setters called on it change
     * the fallback used by every safeGet method.
     */
    private static final BlankDetectConfig sDefault = new BlankDetectConfigBuilder().build();

    public static BlankDetectConfig getDefault() {
        return sDefault;
    }

    public BlankDetectConfig(boolean enable, DetectType detectType, int detectCount, int detectInterval, int compressQuality, double compressRatio, boolean enableGetDom) {
        this.detectCount = detectCount;
        this.detectInterval = detectInterval;
        this.enable = enable;
        this.mDetectType = detectType;
        this.compressQuality = compressQuality;
        this.compressRatio = compressRatio;
        this.enableGetDom = enableGetDom;
    }

    public boolean enableGetDom() {
        return enableGetDom;
    }

    public int getDetectCount() {
        // Clamped to 1..20: a stored 0 reads as 1 and a stored 50 reads as 20.
        return Math.max(1, Math.min(20, detectCount));
    }

    public void setDetectCount(int detectCount) {
        this.detectCount = detectCount;
    }

    public int getDetectInterval() {
        // Clamped to 300..5000 ms: a stored 100 reads as 300 and a stored 10000 reads as 5000.
        return Math.max(300, Math.min(5000, detectInterval));
    }

    public void setDetectInterval(int detectInterval) {
        this.detectInterval = detectInterval;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public DetectType getDetectType() {
        return mDetectType;
    }

    public DetectType safeGetDetectType() {
        // Falls back to the default's type, which the static block sets to PIX.
        if (mDetectType == null) {
            return BlankDetectConfig.getDefault().getDetectType();
        }
        return mDetectType;
    }

    public void setDetectType(DetectType detectType) {
        this.mDetectType = detectType;
    }

    public int getCompressQuality() {
        return compressQuality;
    }

    public int safeGetCompressQuality() {
        // Only 0..100 is kept; a stored -1 or 120 reads as the default's 80.
        if (compressQuality < 0 || compressQuality > 100) {
            return getDefault().getCompressQuality();
        }
        return compressQuality;
    }


    public void setCompressQuality(int compressQuality) {
        this.compressQuality = compressQuality;
    }

    public double getCompressRatio() {
        return compressRatio;
    }

    public double safeGetCompressRatio() {
        // Only 0..1 is kept; a stored -1 or 1.5 reads as the default's 0.003.
        if (compressRatio < 0 || compressRatio > 1) {
            return getDefault().getCompressRatio();
        }
        return compressRatio;
    }

    public void setCompressRatio(double compressRatio) {
        this.compressRatio = compressRatio;
    }

    @Override
    public Object clone() {
        try {
            // Copies the stored fields as they are, without any clamping or fallback.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    static {
        sDefault.setEnable(true);
        sDefault.setDetectCount(8);
        sDefault.setDetectInterval(1000);
        sDefault.setDetectType(DetectType.PIX);
        sDefault.setCompressQuality(80);
        sDefault.setCompressRatio(0.003);
    }

    public enum DetectType {

        PIX(0),
        COMPRESS(1),
        ;
        DetectType(int value) {
            this.value = value;
        }

        /**
         * A fixed number for each constant: PIX is 0 and COMPRESS is 1.
         */
        private final int value;

        public int getValue() {
            return value;
        }
    }
}
