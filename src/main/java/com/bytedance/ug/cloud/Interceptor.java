package com.bytedance.ug.cloud;

/** Sees each action after its event was sent. */
public interface Interceptor {
    void afterEvent(Action action);
}
