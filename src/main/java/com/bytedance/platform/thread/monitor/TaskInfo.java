package com.bytedance.platform.thread.monitor;

/** The task timings of one thread of a watched pool: the running task's start and the totals. */
public class TaskInfo {
    public String threadName;
    public long curStartTime;
    public long curStartThreadTime;
    public int runCount;
    public long threadTotalWallTime;
    public long threadTotalCpuTime;
}
