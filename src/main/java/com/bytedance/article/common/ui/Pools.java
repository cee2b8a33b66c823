package com.bytedance.article.common.ui;

/**
 * Object pools for CardViewPools; SimplePool is androidx's.
 */
public final class Pools {
    private Pools() {
    }

    public interface Pool<T> {
        T acquire();

        /**
         * False when the pool is full; throws if instance is already pooled.
         */
        boolean release(T instance);
    }

    public static class SimplePool<T> extends androidx.core.util.Pools.SimplePool<T> implements Pool<T> {
        public SimplePool(int maxPoolSize) {
            super(maxPoolSize);
        }
    }
}
