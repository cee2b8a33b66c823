package com.ss.android.image.fresco;

import android.os.Process;

import com.facebook.imagepipeline.core.PriorityThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one thread pool that the image pipeline runs its disk, decode and background work on:
 * background-priority threads, as many as the processors (at least 2).
 */
public class FrescoExecutor extends ThreadPoolExecutor {
    private static final int THREADS = Math.max(2, Runtime.getRuntime().availableProcessors());

    public FrescoExecutor() {
        super(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new PriorityThreadFactory(Process.THREAD_PRIORITY_BACKGROUND, "FrescoExecutor", true));
    }
}
