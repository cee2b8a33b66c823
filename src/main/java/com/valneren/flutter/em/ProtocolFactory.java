package com.valneren.flutter.em;

/**
 * Makes the protocol that ProtocolProvider caches under the name the factory is registered with.
 */
public interface ProtocolFactory<T> {
    T create();
}
