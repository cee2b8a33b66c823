/*
 * Receives visibility changes of the item an Impression tracks.
 */
package com.bytedance.article.common.impression;

public interface OnVisibilityChangedListener {
    void onVisibilityChanged(boolean isVisibleToUser);
}
