/*
 * Exposes the IVideoView behind a media view, and ICoreMediaLayout extends it.
 */
package com.alvabex.common.videocore.core.mediaview;

import com.alvabex.common.videocore.core.mediaview.videoview.IVideoView;

public interface IMediaView {
    IVideoView getVideoView();
}
