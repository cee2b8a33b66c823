package com.bytedance.article.common.impression;

/**
 * A view whose time on screen is tracked by the Impression bound to it.
 */
public interface ImpressionView {
    void bindImpression(Impression impression);

    void resumeImpression();

    void pauseImpression();

    /**
     * Called before the data behind the view is refreshed, so a short detach is not reported.
     */
    void onDataRefreshed();

    boolean isAttached();
}
