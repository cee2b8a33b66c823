package com.alvabex.common.videocore.core.event.plugin;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

/**
 * Playback position and duration in ms, sent on each progress tick. The controller reuses one
 * instance.
 */
public class ProgressChangeEvent extends IVideoPluginEvent {
    private long duration;
    private long position;

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_PROGRESS_CHANGE;
    }
}
