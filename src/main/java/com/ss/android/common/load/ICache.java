package com.ss.android.common.load;

/**
 * A cache of values by key.
 */
public interface ICache<K, V> {
    V get(K key);

    void put(K key, V value);

    /** Puts a value that the cache may drop first. */
    void putWeak(K key, V value);

    void release();

    void clear();
}
