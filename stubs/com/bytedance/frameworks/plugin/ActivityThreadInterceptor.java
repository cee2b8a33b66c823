// Stands in for the Mira plugin framework's ActivityThreadInterceptor (the plugin framework is not rebuilt).
package com.bytedance.frameworks.plugin;

public interface ActivityThreadInterceptor {
}
