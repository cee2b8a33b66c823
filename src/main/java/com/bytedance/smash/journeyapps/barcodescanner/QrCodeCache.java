/*
 * Process-wide cache of decoded Results keyed by image path, held in a lazily created singleton.
 * The map sits behind a SoftReference so the collector can drop it, and every access goes through
 * synchronized methods; getCache hands back clone() of the stored Result, not the stored object.
 */
package com.bytedance.smash.journeyapps.barcodescanner;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class QrCodeCache {

    private volatile static QrCodeCache sInstance;

    private volatile SoftReference<HashMap<String, Result>> mCache;

    private QrCodeCache() {
        mCache = new SoftReference<>(createCacheMap());
    }

    private HashMap<String, Result> createCacheMap() {
        // Insertion-ordered, so putting an eighth entry evicts the one inserted first; re-putting
        // an existing path keeps its original position.
        return new LinkedHashMap<String, Result>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry eldest) {
                //最多存7条结果，超出时移除最早插入的
                return size() > 7;
            }
        };
    }

    private synchronized HashMap<String, Result> getCacheMap() {
        // If memory pressure cleared the soft reference, an empty map replaces it, so earlier
        // results are lost rather than failing.
        if (mCache == null || mCache.get() == null) {
            //回收了 或者 没有创建新的
            HashMap<String, Result> cache = createCacheMap();
            mCache = new SoftReference<>(cache);
            return cache;
        }
        return mCache.get();
    }

    public static QrCodeCache getInstance() {
        if (sInstance == null) {
            synchronized (QrCodeCache.class) {
                if (sInstance == null) {
                    sInstance = new QrCodeCache();
                }
            }
        }
        return sInstance;
    }

    synchronized void putCache(String imagePath, Result result) {
        HashMap<String, Result> cache = getCacheMap();
        if (cache != null) {
            cache.put(imagePath, result);
        }
    }

    synchronized Result getCache(String imagePath) {
        HashMap<String, Result> cache = getCacheMap();
        if (cache != null) {
            Result original = cache.get(imagePath);
            if (original != null) {
                return (Result) original.clone();
            }
        }
        return null;
    }
}
