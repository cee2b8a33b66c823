// Stands in for the base utility library's concurrent.ThreadPlus: a thread whose subclass
// overrides run().
package com.bytedance.common.utility.concurrent;

public class ThreadPlus extends Thread {
    public ThreadPlus() {
    }

    /** The flag is accepted as callers pass it; the thread runs as any other. */
    public ThreadPlus(boolean flag) {
    }
}
