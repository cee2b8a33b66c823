package com.bytedance.ug.sdk.share.api.callback;

/**
 * The host's loading indicator of an exposed panel; each answers whether the host handled it.
 */
public interface ExposedPanelActionCallback {
    boolean showLoading();

    boolean dismissLoading();
}
