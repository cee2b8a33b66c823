package com.bytedance.ug.cloud;

/** Throws on a failed action, so a debug run stops at it. */
class CrashToastInterceptor implements Interceptor {
    @Override
    public void afterEvent(Action action) {
        if (action.result != 0) {
            throw new IllegalStateException(action.toString());
        }
    }
}
