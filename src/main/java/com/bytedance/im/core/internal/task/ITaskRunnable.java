package com.bytedance.im.core.internal.task;

/**
 * The background part of a Task.
 */
public interface ITaskRunnable<T> {

    T onRun();
}
