package com.bytedance.im.core.internal.task;

/**
 * The main-thread part of a Task: gets what onRun returned.
 */
public interface ITaskCallback<T> {

    void onCallback(T result);
}
