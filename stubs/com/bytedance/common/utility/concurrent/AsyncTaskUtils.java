// Stands in for the base utility library's concurrent.AsyncTaskUtils: runs AsyncTasks side by side
// on the shared thread pool.
package com.bytedance.common.utility.concurrent;

import android.os.AsyncTask;

public final class AsyncTaskUtils {
    private AsyncTaskUtils() {
    }

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
