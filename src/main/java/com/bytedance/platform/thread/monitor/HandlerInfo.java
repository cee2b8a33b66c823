package com.bytedance.platform.thread.monitor;

/** The message count and times, in ms, of the watched HandlerThreads of one name. */
public class HandlerInfo {
    public final String name;
    public int runCount;
    public long wallTime;
    public long threadTime;

    public HandlerInfo(String name) {
        this.name = name;
    }
}
