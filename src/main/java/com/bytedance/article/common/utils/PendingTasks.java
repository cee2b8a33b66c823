/*
 * Holds a lock-guarded list of Runnables that callers add, replace or remove and later run in one
 * batch on the calling thread. runAllTasksOnCurrentThread copies and empties the list under the
 * lock, then runs the copy outside it, so tasks added during the run wait for the next batch.
 */
package com.bytedance.article.common.utils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class PendingTasks {

    private final List<Runnable> mPendingTasks = new ArrayList<>();

    public void addTask(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (mPendingTasks) {
            mPendingTasks.add(task);
        }
    }

    /**
     * Clears and adds under one lock, so afterwards this task is the only one pending.
     */
    public void addOnlyTask(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (mPendingTasks) {
            mPendingTasks.clear();
            mPendingTasks.add(task);
        }
    }

    /**
     * Removes the first equal entry; null is ignored.
     */
    public void removeTask(Runnable task) {
        if (task == null) {
            return;
        }
        synchronized (mPendingTasks) {
            mPendingTasks.remove(task);
        }
    }

    // 在当前线程运行所有 task
    public void runAllTasksOnCurrentThread() {
        if (mPendingTasks.isEmpty()) {
            return;
        }

        // Tasks run in insertion order on the caller's thread. The list is cleared before they run, so
        // each task runs once.
        List<Runnable> tasks;
        synchronized (mPendingTasks) {
            tasks = new ArrayList<>(mPendingTasks);
            mPendingTasks.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void clear() {
        synchronized (mPendingTasks) {
            mPendingTasks.clear();
        }
    }

    public List<Runnable> getAllTasks() {
        synchronized (mPendingTasks) {
            return mPendingTasks;
        }
    }

}
