// Stands in for the TT thread framework's TTExecutor: each task runs on a shared pool of
// background (daemon) threads.
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TTExecutor {
    private static final TTExecutor INSTANCE = new TTExecutor();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TTExecutor");
        thread.setDaemon(true);
        return thread;
    });

    private TTExecutor() {
    }

    public static TTExecutor getTTExecutor() {
        return INSTANCE;
    }

    public void executeApiTask(TTRunnable task) {
        mExecutor.execute(task);
    }
}
