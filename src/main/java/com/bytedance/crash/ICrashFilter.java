package com.bytedance.crash;

public interface ICrashFilter {
    /**
     * Returns false to drop the Java crash: it is then neither reported nor passed to callbacks.
     */
    boolean onJavaCrashFilter(Throwable throwable, Thread thread);
}
