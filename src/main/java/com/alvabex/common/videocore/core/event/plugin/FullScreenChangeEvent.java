/*
 * Reports a full-screen toggle to plugins, with the boolean state captured at construction and the
 * type code fixed to the full-screen-change constant.
 */
package com.alvabex.common.videocore.core.event.plugin;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

/**
 * 屏幕全屏切换事件
 */
public class FullScreenChangeEvent extends IVideoPluginEvent {
    boolean isFullScreen = false;

    public FullScreenChangeEvent(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public boolean isFullScreen() {
        return this.isFullScreen;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_FULLSCREEN_CHANGE;
    }
}
