/*
 * Carries an integer orientation value to plugins under the configuration-change type code, so
 * listeners must match that constant to receive it.
 */
package com.alvabex.common.videocore.core.event.plugin;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

public class OrientationChangeEvent extends IVideoPluginEvent {
    private int orientation;

    public OrientationChangeEvent(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_CONFIG_CHANGE;
    }
}
