/*
 * Guards code that must stay on the main thread by comparing looper identities.
 */
package com.bytedance.im.core.internal.utils;

import android.os.Looper;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Throws when called off the main thread.
     */
    public static void checkMainThread() {
        // A thread with no Looper gets null here, so it fails the check too.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("must be called on the main thread, not "
                    + Thread.currentThread().getName());
        }
    }
}
