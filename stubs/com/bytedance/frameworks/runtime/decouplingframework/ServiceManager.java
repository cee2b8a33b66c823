// Stands in for the decoupling framework's ServiceManager: a process-wide registry of service
// implementations by their interface.
package com.bytedance.frameworks.runtime.decouplingframework;

import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {
    private static final ConcurrentHashMap<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private ServiceManager() {
    }

    public static <T> void registerService(Class<T> clazz, T service) {
        SERVICES.put(clazz, service);
    }

    /** Null when nothing is registered for the class. */
    public static <T> T getService(Class<T> clazz) {
        return clazz.cast(SERVICES.get(clazz));
    }
}
