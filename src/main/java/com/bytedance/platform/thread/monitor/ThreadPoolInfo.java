/*
 * Ties a ThreadPoolExecutor to a name and a pool type. The count getters read the executor at the
 * time of the call, so each value is a snapshot that can change right after. threadInfo holds
 * per-thread task timings that are filled in elsewhere.
 */
package com.bytedance.platform.thread.monitor;

import com.bytedance.platform.thread.ThreadPoolType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

/** A watched pool, its name and kind, its live counts, and the task timings per thread name. */
public class ThreadPoolInfo {
    private final ThreadPoolExecutor mExecutor;
    private final String mName;
    private final ThreadPoolType mPoolType;
    /**
     * A concurrent map, so entries can be added and read from different threads without outside
     * locking; keyed by thread name.
     */
    public final Map<String, TaskInfo> threadInfo = new ConcurrentHashMap<>();

    public ThreadPoolInfo(ThreadPoolExecutor executor, String name, ThreadPoolType type) {
        mExecutor = executor;
        mName = name;
        mPoolType = type;
    }

    public ThreadPoolExecutor getExecutor() {
        return mExecutor;
    }

    public String getName() {
        return mName;
    }

    public ThreadPoolType getPoolType() {
        return mPoolType;
    }

    public int getPoolSize() {
        return mExecutor.getPoolSize();
    }

    public int getAliveCount() {
        // An approximate count of threads running tasks at this moment.
        return mExecutor.getActiveCount();
    }

    public long getCompleteTaskCount() {
        return mExecutor.getCompletedTaskCount();
    }

    /**
     * Counts every task ever scheduled, including those still queued or running; like the
     * completed count, it is approximate.
     */
    public long getTaskCount() {
        return mExecutor.getTaskCount();
    }

    public int getCorePoolSize() {
        return mExecutor.getCorePoolSize();
    }

    public int getLargestPoolSize() {
        return mExecutor.getLargestPoolSize();
    }

    public int getQueueSize() {
        // Only tasks waiting in the queue, not those already running.
        return mExecutor.getQueue().size();
    }
}
