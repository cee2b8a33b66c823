// Stands in for the Flutter engine's io.flutter.plugin.common.MethodCall.
package io.flutter.plugin.common;

import java.util.Map;

/**
 * A method name and its arguments; named arguments are a Map.
 */
public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T arguments() {
        return (T) arguments;
    }

    /** The named argument, or null when there are no arguments; throws ClassCastException when they are not a Map. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }

    public boolean hasArgument(String key) {
        return arguments != null && ((Map<?, ?>) arguments).containsKey(key);
    }
}
