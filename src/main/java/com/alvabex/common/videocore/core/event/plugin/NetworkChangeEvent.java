/*
 * Wraps a NetworkUtils.NetworkType value in a plugin event whose type code is the network-change
 * constant, and the constructor stores whatever value it receives, null included.
 */
package com.alvabex.common.videocore.core.event.plugin;

import com.bytedance.common.utility.NetworkUtils;
import com.alvabex.common.videocore.core.plugincore.IVideoPluginEvent;

/**
 * 网络切换事件
 * Wifi/2g/3g/4g
 */
public class NetworkChangeEvent extends IVideoPluginEvent {
    NetworkUtils.NetworkType networkType;

    public NetworkChangeEvent(NetworkUtils.NetworkType networkType) {
        this.networkType = networkType;
    }

    public NetworkUtils.NetworkType getNetworkType() {
        return networkType;
    }

    @Override
    public int getType() {
        return VIDEO_PLUGIN_EVENT_NETWORK_CHANGE;
    }
}
