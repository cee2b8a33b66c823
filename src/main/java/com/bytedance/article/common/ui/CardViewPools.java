/*
 * Holds recycled objects in a separate pool for each integer view type, each with the same fixed
 * capacity. A type's pool is created on its first release. acquire returns null for types never
 * released or when nothing is pooled.
 */
package com.bytedance.article.common.ui;

import android.util.SparseArray;

import com.bytedance.common.utility.Logger;

/**
 * The cache pool for {@link android.view.View}, which could be support different View type.
 */

public class CardViewPools<T> {
    public static final int DEFAULT_CAPACITY_PER_TYPE = 6;
    private static final String TAG = "CardViewPools";

    private int mCapacityPerType;
    /**
     * Keyed by view type, with pools added lazily in release.
     */
    private SparseArray<Pools.Pool<T>> mViewPools = new SparseArray<>();

    public CardViewPools(int capacityPerType) {
        mCapacityPerType = capacityPerType;
        // A capacity of 0 or less is rejected at construction.
        if (mCapacityPerType <= 0) {
            throw new IllegalArgumentException("The ViewPool capacity must more than 0.");
        }
    }

    /**
     * Never creates a pool; an unknown type simply yields null.
     */
    public T acquire(int viewType) {
        Pools.Pool<T> pool = mViewPools.get(viewType);
        T instance = pool == null ? null : pool.acquire();
        if (Logger.debug()) {
            Logger.d(TAG, "CardViewPools.acquire: type = " + viewType + ", result = " + instance);
        }
        return instance;
    }

    /**
     * Creates the type's pool on first use and returns whatever that pool's release reports.
     */
    public boolean release(int viewType, T instance) {
        Pools.Pool<T> pool = mViewPools.get(viewType);
        if (pool == null) {
            pool = new Pools.SimplePool<>(mCapacityPerType);
            mViewPools.put(viewType, pool);
        }
        boolean result = pool.release(instance);
        if (Logger.debug()) {
            Logger.d(TAG, "CardViewPools.release: type = " + viewType + ", result = " + result);
        }
        return result;
    }
}
