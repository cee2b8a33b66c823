/*
 * Told of each Java crash that passes the filter, with its stack trace text.
 */
package com.bytedance.crash;

public interface ICrashCallback {
    void onCrash(CrashType type, String stack, Thread thread);
}
