/*
 * Runs work off the main thread, on the default executor unless one is given, and posts the result
 * to the main looper for the callback.
 */
package com.bytedance.im.core.internal.task;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.im.core.internal.utils.IMLog;
import com.bytedance.im.core.metric.IMMonitor;

import java.util.concurrent.Executor;

/**
 * Runs work in the background and hands its result to a callback on the main thread. Work that
 * throws is reported to IMMonitor and calls nothing back.
 */
public final class Task {

    private Task() {
    }

    /**
     * Uses ExecutorFactory's default executor, which is the host's IMOptions.defaultExecutor when
     * one is set.
     */
    public static <T> void execute(ITaskRunnable<T> runnable, ITaskCallback<T> callback) {
        execute(runnable, callback, ExecutorFactory.getDefaultExecutor());
    }

    public static <T> void execute(final ITaskRunnable<T> runnable, final ITaskCallback<T> callback,
                                   Executor executor) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final T result;
                try {
                    result = runnable.onRun();
                } catch (Exception e) {
                    IMLog.e("task failed", e);
                    IMMonitor.monitorException(e);
                    return;
                }
                // A null callback makes the task fire-and-forget; a null result is still posted.
                if (callback != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCallback(result);
                        }
                    });
                }
            }
        });
    }
}
