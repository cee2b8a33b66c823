/*
 * Describes a share through a host-drawn panel, built step by step. PanelContentBuilder writes
 * straight into one ExposedPanelContent, starting with the activity and then adding the panel id,
 * content and action callback.
 */
package com.bytedance.ug.sdk.share.api.panel.exposure;

import android.app.Activity;

import com.bytedance.ug.sdk.share.api.callback.ExposedPanelActionCallback;
import com.bytedance.ug.sdk.share.api.entity.ShareContent;

/**
 * A share through a panel that the host draws itself: the panel's id, the activity it shows on
 * and the content, whose channel names the item chosen.
 */
public class ExposedPanelContent {
    private Activity mActivity;
    private String mPanelId;
    private ShareContent mShareContent;
    private ExposedPanelActionCallback mPanelActionCallback;

    public Activity getActivity() {
        return mActivity;
    }

    public String getPanelId() {
        return mPanelId;
    }

    public ShareContent getShareContent() {
        return mShareContent;
    }

    /**
     * The builder needs an activity up front; the other fields stay null unless their with-methods
     * are called.
     */
    public static class PanelContentBuilder {
        private final ExposedPanelContent mContent = new ExposedPanelContent();

        public PanelContentBuilder(Activity activity) {
            mContent.mActivity = activity;
        }

        public PanelContentBuilder withPanelId(String panelId) {
            mContent.mPanelId = panelId;
            return this;
        }

        public PanelContentBuilder withShareContent(ShareContent shareContent) {
            mContent.mShareContent = shareContent;
            return this;
        }

        public PanelContentBuilder withPanelActionCallback(ExposedPanelActionCallback callback) {
            mContent.mPanelActionCallback = callback;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so later with-calls on the same builder
         * still change the built object.
         */
        public ExposedPanelContent build() {
            return mContent;
        }
    }
}
