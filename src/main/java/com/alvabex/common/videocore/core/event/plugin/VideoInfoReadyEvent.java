/*
 * Hands plugins a VideoRef model under the video-info-ready type code, and the constructor stores
 * the reference as given, without validation or copying.
 */
package com.alvabex.common.videocore.core.event.plugin;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;
import com.ss.ttvideoengine.model.VideoRef;

public class VideoInfoReadyEvent extends IVideoPluginEvent {
    private VideoRef videoRef;

    public VideoInfoReadyEvent(VideoRef videoRef) {
        this.videoRef = videoRef;
    }

    public VideoRef getVideoRef() {
        return videoRef;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_VIDEO_INFO_READY;
    }
}
