package com.bytedance.article.common.impression;

import android.os.SystemClock;

/**
 * Times one segment at a time on the elapsed-realtime clock. pause and stop end the running
 * segment and return its length, or 0 when none runs.
 */
public class TimeCounter {
    private long mSegmentStart = -1;

    public void start() {
        mSegmentStart = SystemClock.elapsedRealtime();
    }

    public long stop() {
        return pause();
    }

    public long pause() {
        long duration = getCurrentDuration();
        mSegmentStart = -1;
        return duration;
    }

    /**
     * Starts a segment unless one runs.
     */
    public void resume() {
        if (!isResumed()) {
            start();
        }
    }

    public boolean isResumed() {
        return mSegmentStart >= 0;
    }

    public long getCurrentDuration() {
        return isResumed() ? SystemClock.elapsedRealtime() - mSegmentStart : 0;
    }
}
