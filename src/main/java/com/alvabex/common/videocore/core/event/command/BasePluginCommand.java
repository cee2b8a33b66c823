/*
 * Bundles an integer command code with an untyped parameter object, both set at construction and
 * read back through the plugin command interface.
 */
package com.alvabex.common.videocore.core.event.command;

import com.alvabex.common.videocore.core.plugincore.IVideoPluginCommand;

public class BasePluginCommand implements IVideoPluginCommand {
    private int command;
    private Object params;

    public BasePluginCommand(int command, Object params) {
        this.command = command;
        this.params = params;
    }

    @Override
    public int getCommand() {
        return command;
    }

    @Override
    public Object getParams() {
        return params;
    }
}
