/*
 * Forwards an Android MotionEvent to plugins under the video-gesture type code, and keeps a
 * reference to the object rather than a copy.
 */
package com.alvabex.common.videocore.core.event.plugin;

import android.view.MotionEvent;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

/**
 * 视频手势事件
 */
public class VideoGestureEvent extends IVideoPluginEvent {

    private MotionEvent mEvent;

    public VideoGestureEvent(MotionEvent event) {
        mEvent = event;
    }

    public MotionEvent getEvent() {
        return mEvent;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_VIDEO_GESTURE;
    }
}
