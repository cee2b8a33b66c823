/*
 * Contract between a video plugin and its host: the host calls onRegister when adding it, sends
 * each event type listed by getSupportEvents to handleVideoEvent, and orders plugins by getZIndex.
 */
package com.alvabex.common.videocore.core.plugincore;

import java.util.ArrayList;

public interface IVideoPlugin {
    public void onRegister(IVideoPluginHost registerHost);

    public void onUnregister(IVideoPluginHost unregisterHost);

    public void setHost(IVideoPluginHost host);

    public IVideoPluginHost getHost();

    public int getPluginType();

    public void setControllerKey(String controllerKey);

    public ArrayList<Integer> getSupportEvents();

    public boolean handleVideoEvent(IVideoPluginEvent eventType);

    /**
     * @return the plugin ui zIndex, used to order plugins
     */
    public int getZIndex();

    public boolean hasUI();
}
