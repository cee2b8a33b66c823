/*
 * Items sit on a singly linked free list through mNext, guarded by one lock and capped at 50
 * entries. obtain takes the head of the list, or allocates when the list is empty, then sets every
 * field and stamps the current time. recycle clears the tag and message and pushes the item back
 * unless the pool is full, in which case the item is simply dropped.
 */
package com.ss.android.agilelogger;

/** One log line; items are pooled, so a recycled item must not be used again. */
public class LogItem {
    private static final int MAX_POOL_SIZE = 50;
    private static final Object sPoolLock = new Object();
    private static LogItem sPool;
    private static int sPoolSize;

    public int mLevel;
    public String mTag;
    public String mMsg;
    public long mTime;
    private LogItem mNext;

    public static LogItem obtain(int level, String tag, String msg) {
        LogItem item = null;
        synchronized (sPoolLock) {
            if (sPool != null) {
                item = sPool;
                sPool = item.mNext;
                item.mNext = null;
                sPoolSize--;
            }
        }
        if (item == null) {
            item = new LogItem();
        }
        item.mLevel = level;
        item.mTag = tag;
        item.mMsg = msg;
        item.mTime = System.currentTimeMillis();
        return item;
    }

    public void recycle() {
        mTag = null;
        mMsg = null;
        synchronized (sPoolLock) {
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }
}
