/*
 * Told of uncaught OutOfMemoryError crashes, with the throwable and crash time.
 */
package com.bytedance.crash;

public interface IOOMCallback {
    void onCrash(CrashType type, Throwable throwable, Thread thread, long crashTime);
}
