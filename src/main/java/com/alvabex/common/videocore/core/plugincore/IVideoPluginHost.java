package com.alvabex.common.videocore.core.plugincore;

import android.content.Context;
import android.view.ViewGroup;

/**
 * What a plugin sees of its host: the containers for its views, and the command entry points.
 */
public interface IVideoPluginHost {
    ViewGroup getPluginRootContainer();

    ViewGroup getPluginMainContainer();

    ViewGroup getPluginExtendContainer();

    Context getContext();

    void addPlugin(IVideoPlugin plugin);

    void removePlugin(IVideoPlugin plugin);

    void removePlugin(int pluginType);

    void execCommand(int command);

    void execCommand(IVideoPluginCommand command);
}
