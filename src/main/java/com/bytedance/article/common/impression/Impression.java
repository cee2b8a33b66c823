/*
 * Tracks how long one item stays shown, through a TimeCounter. Each segment that ends by pause or
 * stop and exceeds the minimum duration is added to a Recorder, which keeps every segment, the
 * longest, the total and a creation timestamp. start either begins fresh, dropping any earlier
 * Recorder, or only resumes if already started; stop clears the started flag so the next start
 * begins fresh. Instances come only from Builder, since the constructor is private. The
 * viewability thresholds, monitor level, listeners and first-impression flag are package-visible
 * fields that this class only stores.
 */
package com.bytedance.article.common.impression;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class Impression {
    private TimeCounter mTimeCounter;
    private Recorder mRecorder;
    /**
     * Segments must be strictly longer than this; a negative value is treated as 0.
     */
    private long mMinValidDuration = 0;
    long mMinViewablityDuration = 0;
    float mMinViewablityPercentage = 0;
    private boolean mIsStarted;
    @ImpressionManager.MonitorLevel
    int mMonitorLevel = 0;
    OnImpressionListener mOnImpressionListener;
    OnVisibilityChangedListener mOnVisibilityChangedListener;

    /**
     * Combined with mIsImpressionEnabled in isImpressionEnabled; either one can turn impressions
     * off.
     */
    private boolean mInitiativePaused = false;

    private boolean mIsImpressionEnabled = true;
    private boolean mRecordDuration = false;
    boolean mHasFirstImpressionInvoked = false;

    private Impression() {
        mTimeCounter = new TimeCounter();
    }

    /**
     * Start then start keeps the recorded segments and only resumes. Stop then start drops them
     * and counts anew.
     */
    public void start() {
        if (mIsStarted) {
            resume();
        } else {
            reset();
            mTimeCounter.start();
            mIsStarted = true;
        }
    }

    /**
     * Clearing the flag first makes the next start() call reset the Recorder instead of resuming.
     */
    public void stop() {
        mIsStarted = false;
        long duration = mTimeCounter.stop();
        // The Recorder is created lazily on the first valid segment, so getRecorder returns null
        // until one is recorded.
        if (isValidDuration(duration)) {
            ensureRecorder();
            mRecorder.allDurations.add(duration);
            mRecorder.maxDuration = Math.max(duration, mRecorder.maxDuration);
            mRecorder.totalDuration += duration;
        }
    }

    public void resume() {
        mTimeCounter.resume();
    }

    /**
     * Records the segment like stop() but leaves mIsStarted true, so a later start() resumes
     * without clearing the Recorder.
     */
    public void pause() {
        long duration = mTimeCounter.pause();
        if (isValidDuration(duration)) {
            ensureRecorder();
            mRecorder.allDurations.add(duration);
            mRecorder.maxDuration = Math.max(duration, mRecorder.maxDuration);
            mRecorder.totalDuration += duration;
        }
    }

    /**
     * Only drops the recorded data; the counter keeps its current state.
     */
    public void reset() {
        mRecorder = null;
    }

    public boolean isRecording() {
        return mTimeCounter.isResumed();
    }

    /**
     * With a minimum of 500, a segment of 500 is rejected and 501 is kept; with -10, any positive
     * length is kept; a length of 0 is never recorded.
     */
    private boolean isValidDuration(long duration) {
        return duration > Math.max(0, mMinValidDuration);
    }

    public void setInitiativePaused(boolean initiativePaused) {
        mInitiativePaused = initiativePaused;
    }

    public void setMinValidDuration(long minValidDuration) {
        mMinValidDuration = minValidDuration;
    }

    public void setMinViewabilityDuration(long minViewablityDuration) {
        mMinViewablityDuration = minViewablityDuration;
    }

    public void setMinViewablityPercentage(float minViewablityPercentage) {
        mMinViewablityPercentage = minViewablityPercentage;
    }

    public void setMonitorLevel(@ImpressionManager.MonitorLevel int monitorLevel) {
        mMonitorLevel = monitorLevel;
    }

    public void setRecordDuration(boolean recordDuration) {
        mRecordDuration = recordDuration;
    }

    public void setOnImpressionListener(OnImpressionListener impressionListener) {
        mOnImpressionListener = impressionListener;
    }

    public void setOnVisibilityChangedListerer(OnVisibilityChangedListener visibilityChangedListerer) {
        mOnVisibilityChangedListener = visibilityChangedListerer;
    }

    public Recorder getRecorder() {
        return mRecorder;
    }

    public void setImpressionEnabled(boolean impressionEnabled) {
        mIsImpressionEnabled = impressionEnabled;
    }

    /**
     * True only when impressions are enabled and not paused on purpose.
     */
    public boolean isImpressionEnabled() {
        return mIsImpressionEnabled && !mInitiativePaused;
    }

    public boolean needRecordDuration() {
        return mRecordDuration;
    }

    /**
     * The timestamp marks when the first valid segment was recorded, not when start() was called.
     */
    private void ensureRecorder() {
        if (mRecorder == null) {
            mRecorder = new Recorder();
            mRecorder.time = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Adds the running segment to the recorded total without the minimum-duration check. For
     * example, 1200 recorded plus 300 running gives 1500.
     */
    public long getTotalDuration() {
        long totalDuration = 0;
        if (mRecorder != null) {
            totalDuration += mRecorder.totalDuration;
        }
        if (mTimeCounter.isResumed()) {
            totalDuration += mTimeCounter.getCurrentDuration();
        }
        return totalDuration;
    }

    /**
     * Totals for the valid segments since the last reset: allDurations keeps each one in order,
     * and time is the elapsedRealtime value at creation.
     */
    static class Recorder {
        List<Long> allDurations;
        long totalDuration;
        long maxDuration;
        long time;

        Recorder() {
            allDurations = new ArrayList<>();
        }
    }

    /**
     * Fields left unset keep zero, false or null. mIsImpressionEnabled and mInitiativePaused are
     * not covered here and start as true and false.
     */
    public static class Builder {
        @ImpressionManager.MonitorLevel
        private int mMonitorLevel = 0;
        private long mMinValidDuration;
        private long mMinViewablityDuration;
        private float mMinViewablityPercentage;
        private boolean mRecordDuration;
        private OnImpressionListener mOnImpressionListener;
        private OnVisibilityChangedListener mOnVisibilityChangedListerer;

        public Builder setMinValidDuration(long minValidDuration) {
            mMinValidDuration = minValidDuration;
            return this;
        }

        public Builder setMinViewabilityDuration(long minViewablityDuration) {
            mMinViewablityDuration = minViewablityDuration;
            return this;
        }

        public Builder setMinViewablityPercentage(float minViewablityPercentage) {
            mMinViewablityPercentage = minViewablityPercentage;
            return this;
        }

        public Builder setMonitorLevel(@ImpressionManager.MonitorLevel int monitorLevel) {
            mMonitorLevel = monitorLevel;
            return this;
        }

        public Builder setRecordDuration(boolean recordDuration) {
            mRecordDuration = recordDuration;
            return this;
        }

        public Builder setOnImpressionListener(OnImpressionListener impressionListener) {
            mOnImpressionListener = impressionListener;
            return this;
        }

        public Builder setOnVisibilityChangedListener(OnVisibilityChangedListener visibilityChangedListerer) {
            mOnVisibilityChangedListerer = visibilityChangedListerer;
            return this;
        }

        /**
         * Copies every builder field onto a new Impression through its setters.
         */
        public Impression build() {
            Impression impression = new Impression();
            impression.setMinValidDuration(mMinValidDuration);
            impression.setMinViewabilityDuration(mMinViewablityDuration);
            impression.setMinViewablityPercentage(mMinViewablityPercentage);
            impression.setMonitorLevel(mMonitorLevel);
            impression.setRecordDuration(mRecordDuration);
            impression.setOnImpressionListener(mOnImpressionListener);
            impression.setOnVisibilityChangedListerer(mOnVisibilityChangedListerer);
            return impression;
        }
    }
}
