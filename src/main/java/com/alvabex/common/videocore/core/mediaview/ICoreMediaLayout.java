/*
 * Adds container sizing, full-screen switching, and attaching or releasing the view on top of the
 * video-view access that IMediaView provides.
 */
package com.alvabex.common.videocore.core.mediaview;

import android.view.ViewGroup;

public interface ICoreMediaLayout extends IMediaView {
    void setVideoContainerSize(int width, int height);
    void onFullScreen(boolean isFullScreen);
    void showMediaView(ViewGroup container, boolean addShadowLayer);
    void releaseMediaView();
}
