/*
 * Writes one debug line per disk cache event through a single shared instance; each line holds the
 * event name, the entry's cache key and its item size.
 */
package com.ss.android.image;

import com.bytedance.common.utility.Logger;
import com.facebook.cache.common.CacheEvent;
import com.facebook.cache.common.CacheEventListener;

/**
 * Logs the events of the disk cache that FrescoUtils.initFrescoLib sets up.
 */
public class TTCacheEventListener implements CacheEventListener {
    private static final String TAG = "TTCacheEventListener";
    private static final TTCacheEventListener sInstance = new TTCacheEventListener();

    public static TTCacheEventListener getInstance() {
        return sInstance;
    }

    private static void log(String event, CacheEvent cacheEvent) {
        // The line reads "event key size", e.g. "write abc 2048" for a 2048-byte entry written
        // under key abc.
        Logger.d(TAG, event + " " + cacheEvent.getCacheKey() + " " + cacheEvent.getItemSize());
    }

    @Override
    public void onHit(CacheEvent cacheEvent) {
        log("hit", cacheEvent);
    }

    @Override
    public void onMiss(CacheEvent cacheEvent) {
        log("miss", cacheEvent);
    }

    @Override
    public void onWriteAttempt(CacheEvent cacheEvent) {
        log("write attempt", cacheEvent);
    }

    @Override
    public void onWriteSuccess(CacheEvent cacheEvent) {
        log("write", cacheEvent);
    }

    @Override
    public void onReadException(CacheEvent cacheEvent) {
        log("read exception", cacheEvent);
    }

    @Override
    public void onWriteException(CacheEvent cacheEvent) {
        log("write exception", cacheEvent);
    }

    @Override
    public void onEviction(CacheEvent cacheEvent) {
        log("eviction", cacheEvent);
    }

    @Override
    public void onCleared() {
        // Clearing carries no CacheEvent, so only the word is logged.
        Logger.d(TAG, "cleared");
    }
}
