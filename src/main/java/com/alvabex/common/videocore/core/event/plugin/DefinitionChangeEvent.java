/*
 * Extends the generic event with a definition string and a flag for user-initiated changes, and
 * the caller picks the type code passed to the parent.
 */
package com.alvabex.common.videocore.core.event.plugin;

public class DefinitionChangeEvent extends CommonPluginEvent {
    private boolean isByUser = false;
    private String definition;

    public DefinitionChangeEvent(int type, String definition, boolean isByUser) {
        super(type);
        this.definition = definition;
        this.isByUser = isByUser;
    }

    public String getDefinition() {
        return definition;
    }

    public boolean isByUser() {
        return isByUser;
    }
}
