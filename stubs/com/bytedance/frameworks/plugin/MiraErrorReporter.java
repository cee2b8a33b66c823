// Stands in for the Mira plugin framework's MiraErrorReporter (the plugin framework is not rebuilt).
package com.bytedance.frameworks.plugin;

public interface MiraErrorReporter {
}
