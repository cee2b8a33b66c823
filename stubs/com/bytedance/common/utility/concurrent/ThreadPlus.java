// Stands in for the base utility library's concurrent.ThreadPlus: a thread whose subclass
// overrides run(); submitRunnable runs a task on a pooled thread.
package com.bytedance.common.utility.concurrent;

public class ThreadPlus extends Thread {
    private static final java.util.concurrent.ExecutorService sExecutor =
            java.util.concurrent.Executors.newCachedThreadPool();

    /** Runs the task on a pooled background thread. */
    public static void submitRunnable(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public ThreadPlus() {
    }

    /** The flag is accepted as callers pass it; the thread runs as any other. */
    public ThreadPlus(boolean flag) {
    }
}
