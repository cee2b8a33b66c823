// Stands in for the Mira plugin framework's PluginAttribute, a plugin's description (the plugin
// framework is not rebuilt).
package com.bytedance.frameworks.plugin.dependency;

public class PluginAttribute {
}
