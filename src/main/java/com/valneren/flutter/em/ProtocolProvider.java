/*
 * Process-wide registry that creates protocol objects lazily. Factories are registered under a
 * name, and getProtocol creates the object on its first request and caches it, so later calls with
 * the same name return the same instance. The nested holder class builds the single instance on
 * the first getInstance call. Both maps are plain HashMaps with no locking.
 */
package com.valneren.flutter.em;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ProtocolProvider {
    public static final String PROTOCOL_TOAST = "protocol_toast";
    public static final String PROTOCOL_ALOG = "protocol_alog";

    private Map<String, Object> protocols;
    private Map<String, ProtocolFactory> factorys;

    private ProtocolProvider() {
        protocols = new HashMap<>();
        factorys = new HashMap<>();
    }

    public static ProtocolProvider getInstance() {
        return ProtocolProvider.SingletonHolder.INSTANCE;
    }

    /**
     * Replacing or removing a factory leaves any protocol already cached under that name in place,
     * and getProtocol keeps returning it.
     */
    public void registerProtocolFactory(String containerName, ProtocolFactory factory) {
        factorys.put(containerName, factory);
    }

    public void unRegisterProtocolFactory(String containerName) {
        factorys.remove(containerName);
    }

    public Object getProtocol(String name) {
        Object protocol = protocols.get(name);
        if (protocol != null) {
            return protocol;
        }

        ProtocolFactory factory = factorys.get(name);
        if (factory == null) {
            return null;
        }

        // If create returns null, null is cached, and because the cache check treats null as
        // absent, the factory runs again on the next request.
        protocol = factory.create();
        protocols.put(name, protocol);

        return protocol;
    }

    public Collection<Object> getAllProtocols() {
        // Returns the map's live values view, which holds only protocols already created and
        // changes as the cache does.
        return protocols.values();
    }

    /**
     * Clears both the factories and the cached protocols, so every name resolves to null until
     * factories are registered again.
     */
    public void clear() {
        factorys.clear();
        protocols.clear();
    }

    private static class SingletonHolder {
        private static final ProtocolProvider INSTANCE = new ProtocolProvider();
    }

}
