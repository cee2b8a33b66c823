/*
 * Keeps up to a fixed number of key-value pairs and holds each value through a SoftReference, so
 * the garbage collector may reclaim it. A HashMap finds nodes by key, and a doubly linked list
 * between two sentinel nodes records how recently each was used. get and put move a node to just
 * after mHead, while enqueue and shrink evict from just before mTail. A value found to be cleared
 * during get is dropped from both structures.
 */
package com.ss.android.common.load;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class LRUWeakCache<K, V> implements ICache<K, V> {
    /**
     * Each key here has one node linked in the list, so the map size is the entry count that
     * eviction compares against.
     */
    private HashMap<K, Node> mMap = new HashMap<K, Node>();
    private final Node mHead;
    private final Node mTail;
    private final int mCapacity;
    public final static int DEFAULT_CAPACITY = 16;

    public LRUWeakCache() {
        this(DEFAULT_CAPACITY);
    }

    public LRUWeakCache(int capacity) {
        if (capacity <= 1) {
            throw new IllegalArgumentException(
                    "capacity must be great than one");
        }
        mCapacity = capacity;
        // The sentinels carry no key or value, and real nodes sit between them, so attach and
        // detach always find non-null neighbours.
        mHead = new Node();
        mTail = new Node();
        mHead.next = mTail;
        mTail.prev = mHead;
    }

    class Node {
        K key;
        SoftReference<V> ref;
        Node prev;
        Node next;
    }

    private void detach(Node node) {
        node.prev.next = node.next;
        node.next.prev = node.prev;
        // Clearing the links marks the node as unlinked, and get and put test prev and next for
        // null before moving a node.
        node.next = node.prev = null;
    }

    private void attach(Node prev, Node node) {
        node.prev = prev;
        // The neighbour links are read from prev before prev.next is overwritten, so this order of
        // assignments matters.
        node.next = prev.next;
        node.next.prev = node;
        prev.next = node;
    }

    private void enqueue(Node node) {
        attach(mHead, node);
        // put adds the new key to the map before calling this, so the size already counts it. With
        // capacity 16, the seventeenth distinct key makes the size 17, and the node before mTail,
        // the least recently used one, is removed.
        if (mMap.size() > mCapacity) {
            if (mTail.prev != mHead) {
                mMap.remove(mTail.prev.key);
                detach(mTail.prev);
            }
        }
    }

    @Override
    public V get(K key) {
        Node node = mMap.get(key);
        if (node == null)
            return null;

        V v = node.ref.get();
        // The collector has cleared the soft reference, so the entry is discarded and reported as
        // a miss, the same as an absent key.
        if (v == null) {
            mMap.remove(key);
            if (node.prev != null && node.next != null) {
                detach(node);
            }
            return null;
        }

        if (node.prev != null && node.next != null) {
            // A node that is already first needs no move.
            if (node.prev != mHead) {
                detach(node);
                attach(mHead, node);
            }
        }
        return v;
    }

    @Override
    public void put(K key, V value) {
        // Null keys and values are ignored, which lets get use null to mean a miss.
        if (key == null || value == null) {
            return;
        }
        Node node = mMap.get(key);
        if (node != null) {
            // already exists
            if (value != node.ref.get()) {
                node.ref = new SoftReference<V>(value);
            }
            node.key = key;
            if (node.prev != null && node.next != null) {
                if (node.prev != mHead) {
                    detach(node);
                    attach(mHead, node);
                }
            }
        } else {
            // new item
            node = new Node();
            node.key = key;
            node.ref = new SoftReference<V>(value);
            mMap.put(key, node);
            enqueue(node);
        }
    }

    @Override
    public void putWeak(K key, V value) {
        put(key, value);
    }

    @Override
    public void release() {

    }

    @Override
    public void clear() {
        mMap.clear();
        mHead.next = mTail;
        mTail.prev = mHead;
    }

    /**
     * Shrinks the cache down to a given maximum size by discarding the least
     * recently used items until the total number of elements in the cache is
     * less than or equal to the given size.
     *
     * @param size the desired maximum number of elements in the cache.
     */
    public void shrink(int size) {
        // Zero or a negative size empties the cache the same way clear does.
        if (size <= 0) {
            mMap.clear();
            mHead.next = mTail;
            mTail.prev = mHead;
            return;
        }

        // For example, ten entries and shrink(4) remove the six least recently used nodes, taken
        // from the tail.
        while (mMap.size() > size) {
            if (mTail.prev != mHead) {
                mMap.remove(mTail.prev.key);
                detach(mTail.prev);
            } else {
                break;
            }
        }
    }
}
