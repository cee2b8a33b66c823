/*
 * Single instance handed to the disk cache. It forwards only finished writes, successful or
 * failed, to the registered listeners with their cache key and ignores the other cache events. The
 * copy-on-write list lets listeners register while a writer thread iterates, without locking; each
 * notification walks a snapshot of the list.
 */
package com.bytedance.flutter.frescoadapter;

import com.facebook.cache.common.CacheEvent;
import com.facebook.cache.common.CacheEventListener;
import com.facebook.cache.common.CacheKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The disk cache's event listener: tells the registered listeners of each write that ended,
 * with its cache key. It is called on the cache's writer threads.
 */
public class BdCacheEventListener implements CacheEventListener {
    private static final BdCacheEventListener sInstance = new BdCacheEventListener();
    /**
     * Listeners are only ever added, never removed.
     */
    private final List<OnDiskCacheListener> mListeners = new CopyOnWriteArrayList<>();

    public interface OnDiskCacheListener {
        void onWriteSuccess(CacheKey cacheKey);

        void onWriteException(CacheKey cacheKey);
    }

    public static BdCacheEventListener getInstance() {
        return sInstance;
    }

    public void registerOnDiskCacheListener(OnDiskCacheListener listener) {
        // Adding the same listener twice makes it hear each write twice.
        mListeners.add(listener);
    }

    @Override
    public void onWriteSuccess(CacheEvent cacheEvent) {
        // Registrations made during this loop are not in the snapshot and only hear later writes.
        for (OnDiskCacheListener listener : mListeners) {
            listener.onWriteSuccess(cacheEvent.getCacheKey());
        }
    }

    @Override
    public void onWriteException(CacheEvent cacheEvent) {
        for (OnDiskCacheListener listener : mListeners) {
            listener.onWriteException(cacheEvent.getCacheKey());
        }
    }

    @Override
    public void onHit(CacheEvent cacheEvent) {
    }

    @Override
    public void onMiss(CacheEvent cacheEvent) {
    }

    @Override
    public void onWriteAttempt(CacheEvent cacheEvent) {
    }

    @Override
    public void onReadException(CacheEvent cacheEvent) {
    }

    @Override
    public void onEviction(CacheEvent cacheEvent) {
    }

    @Override
    public void onCleared() {
    }
}
