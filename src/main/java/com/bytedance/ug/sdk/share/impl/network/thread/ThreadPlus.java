package com.bytedance.ug.sdk.share.impl.network.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Runs the SDK's background work (requests, album checks, downloads) on a small pool whose threads
 * end when idle.
 */
public class ThreadPlus {
    private static final TTThreadPoolExecutor sExecutor =
            new TTThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        sExecutor.allowCoreThreadTimeOut(true);
    }

    public static void submitRunnable(Runnable runnable) {
        sExecutor.execute(runnable);
    }
}
