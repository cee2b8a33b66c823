// Stands in for the Flutter engine's io.flutter.plugin.platform.PlatformViewRegistry.
package io.flutter.plugin.platform;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the platform view factories by view type, so that the Dart side's place can create views.
 */
public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /** False when a factory is already registered for the view type. */
    public synchronized boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    public synchronized PlatformViewFactory getFactory(String viewTypeId) {
        return factories.get(viewTypeId);
    }
}
