/*
 * Extends ThreadPoolExecutor so that callers who leave out the thread factory or the rejection
 * handler get Executors.defaultThreadFactory() and an AbortPolicy. Each shorter constructor fills
 * in whatever is missing and ends in the platform constructor, which checks the pool sizes and the
 * keep-alive time and rejects null arguments. shutdown() has an empty body and shutdownNow() does
 * not stop the workers, so neither call ends the pool and it keeps running and accepting tasks.
 */
package com.bytedance.ug.sdk.share.impl.network.thread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 类描述:Thread pool
 *
 */
public class TTThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * One handler shared by every instance. AbortPolicy makes execute throw
     * RejectedExecutionException when the queue is full and maximumPoolSize threads are all busy.
     */
    private static final RejectedExecutionHandler defaultHandler =
            new AbortPolicy();

    public TTThreadPoolExecutor(int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                BlockingQueue<Runnable> workQueue) {
        // Delegates to the seven-argument constructor instead of calling super directly, so both
        // defaults come from one place.
        this(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                Executors.defaultThreadFactory(),
                defaultHandler);
    }


    public TTThreadPoolExecutor(int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                RejectedExecutionHandler handler) {
        this(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                Executors.defaultThreadFactory(),
                handler);
    }

    public TTThreadPoolExecutor(int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                ThreadFactory threadFactory) {
        super(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                threadFactory,
                defaultHandler);
    }


    public TTThreadPoolExecutor(int corePoolSize,
                                int maximumPoolSize,
                                long keepAliveTime,
                                TimeUnit unit,
                                BlockingQueue<Runnable> workQueue,
                                ThreadFactory threadFactory,
                                RejectedExecutionHandler handler) {
        super(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                workQueue,
                threadFactory,
                handler);
    }


    @Override
    public List<Runnable> shutdownNow() {
        // Returns a new empty list rather than the queued tasks. Those tasks stay in the queue and
        // still run, and running tasks are not interrupted.
        return new ArrayList<>();
    }


    @Override
    public void shutdown() {

    }
}
