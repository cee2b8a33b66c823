package com.bytedance.ug.sdk.share.api.panel;

/**
 * What a share panel item stands for.
 */
public interface PanelItemType {
}
