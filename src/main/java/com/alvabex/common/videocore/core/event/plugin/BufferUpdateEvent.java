/*
 * Carries a buffering percentage as a plugin event, and its type code is the buffer-update
 * constant whatever percent it holds.
 */
package com.alvabex.common.videocore.core.event.plugin;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

public class BufferUpdateEvent extends IVideoPluginEvent {
    private int percent;

    public BufferUpdateEvent(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_BUFFER_UPDATE;
    }
}
