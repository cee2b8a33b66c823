package com.ss.android.common.load;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads data by key on a thread pool, once per key however many views ask for it, and hands the
 * result with the views still waiting for it to the proxy on the main thread. Called on the main
 * thread.
 */
public class MultiAsyncLoader<K, P, Q, V, R> {

    public interface LoaderProxy<K, P, Q, V, R> {
        R doInBackground(K key, P param, Q ph);

        void onLoaded(K key, P param, Q ph, Collection<V> views, R result);
    }

    private final LoaderProxy<K, P, Q, V, R> mProxy;
    private final ThreadPoolExecutor mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<K, Task> mTasks = new HashMap<>();
    private final List<Task> mPending = new ArrayList<>();
    private boolean mActive = true;

    /**
     * @param keepAliveTime seconds an idle thread is kept
     */
    public MultiAsyncLoader(int maxPoolSize, int keepAliveTime, LoaderProxy<K, P, Q, V, R> proxy) {
        mProxy = proxy;
        mExecutor = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void loadData(K key, P param, Q ph, V view) {
        Task task = mTasks.get(key);
        if (task == null) {
            task = new Task(key, param, ph);
            mTasks.put(key, task);
            if (mActive) {
                mExecutor.execute(task);
            } else {
                mPending.add(task);
            }
        }
        if (view != null && !task.mViews.contains(view)) {
            task.mViews.add(view);
        }
    }

    /** Takes view off the task of key; a task that no view waits for is dropped. */
    public void cancelTask(K key, V view) {
        Task task = mTasks.get(key);
        if (task != null) {
            task.mViews.remove(view);
            if (task.mViews.isEmpty()) {
                task.mCanceled = true;
                mTasks.remove(key);
                mPending.remove(task);
            }
        }
    }

    /** New tasks wait until resume. */
    public void pause() {
        mActive = false;
    }

    public void resume() {
        mActive = true;
        for (Task task : mPending) {
            mExecutor.execute(task);
        }
        mPending.clear();
    }

    /** Drops every task and pauses. */
    public void stop() {
        mActive = false;
        invalidate();
    }

    /** Drops every task: none of them reports a result. */
    public void invalidate() {
        for (Task task : mTasks.values()) {
            task.mCanceled = true;
        }
        mTasks.clear();
        mPending.clear();
    }

    private class Task implements Runnable {
        final K mKey;
        final P mParam;
        final Q mPh;
        final List<V> mViews = new ArrayList<>();
        volatile boolean mCanceled;

        Task(K key, P param, Q ph) {
            mKey = key;
            mParam = param;
            mPh = ph;
        }

        @Override
        public void run() {
            if (mCanceled) {
                return;
            }
            final R result = mProxy.doInBackground(mKey, mParam, mPh);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCanceled || mTasks.get(mKey) != Task.this) {
                        return;
                    }
                    mTasks.remove(mKey);
                    mProxy.onLoaded(mKey, mParam, mPh, mViews, result);
                }
            });
        }
    }
}
