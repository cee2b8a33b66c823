/*
 * Lets one class stand for many simple events, because getType returns the type code given to the
 * constructor unchanged.
 */
package com.alvabex.common.videocore.core.event.plugin;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

/**
 * 一些简单的状态同步事件
 */
public class CommonPluginEvent extends IVideoPluginEvent {
    private int type;

    public CommonPluginEvent(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }
}
