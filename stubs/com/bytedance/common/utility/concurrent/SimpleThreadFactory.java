// Stands in for the base utility library's concurrent.SimpleThreadFactory: makes threads named
// "<name>-<n>".
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class SimpleThreadFactory implements ThreadFactory {
    private final String mName;
    private final AtomicInteger mCount = new AtomicInteger();

    public SimpleThreadFactory(String name) {
        mName = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, mName + "-" + mCount.incrementAndGet());
    }
}
