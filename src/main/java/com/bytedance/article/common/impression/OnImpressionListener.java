package com.bytedance.article.common.impression;

public interface OnImpressionListener {
    /**
     * @param isFirstImpression true only for the first impression of the Impression
     */
    void onImpression(boolean isFirstImpression);
}
