/*
 * Measures elapsed uptime for steps collected into groups, where a step's group id is its id
 * rounded down to a multiple of GROUP_SHIFT. traceBegin creates a group's table on first use, with
 * an entry under the group id itself, then adds one Info per step. traceEnd or
 * traceEndWithGroupStart closes a step; tracePauseGroup, traceResumeGroup and traceResume stop and
 * restart running clocks; traceEndGroup closes every entry and drops the group. All state lives in
 * one static map shared by every caller.
 */
package com.ss.android.article.base.utils;

import android.os.SystemClock;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

/**
 * 用来检测规定的操作周期内的耗时情况.
 */
public final class Trace {

    private static final boolean DEBUG = false;
    private static final String TAG = "Trace";

    /**
     * Divisor that maps a step id to its group id: 10005 / 10000 * 10000 gives 10000.
     */
    private static final int GROUP_SHIFT = 10000;

    public static final int GROUP_APP_STARTUP = 10000;
    public static final int APP_STARTUP_APPLICATION = GROUP_APP_STARTUP + 1;
    public static final int APP_STARTUP_SPLASH = GROUP_APP_STARTUP + 2;
    public static final int APP_STARTUP_SPLASH_AD = GROUP_APP_STARTUP + 3;
    public static final int APP_STARTUP_SPLASH_INIT = GROUP_APP_STARTUP + 4;
    public static final int APP_STARTUP_MAIN_INIT = GROUP_APP_STARTUP + 5;
    public static final int APP_STARTUP_BEFORE_AD = GROUP_APP_STARTUP + 6;

    /**
     * Maps a group id to a table from step id to Info; each table also holds an entry under the
     * group id that times the whole group from its first traceBegin.
     */
    private static final SparseArrayCompat<SparseArrayCompat<Info>> sTraceGroup =
            new SparseArrayCompat<>(1);

    private Trace() {
    }

    /**
     * 想要计时的语句的开头调用
     */
    public static void traceBegin(int group) {
        final int gid = (group / GROUP_SHIFT) * GROUP_SHIFT;
        SparseArrayCompat<Info> traceArray = sTraceGroup.get(gid);
        final long start = SystemClock.uptimeMillis();
        // The first step of a group starts the group clock at the same instant, so the group entry
        // spans every later step.
        if (traceArray == null) {
            traceArray = new SparseArrayCompat<>();
            sTraceGroup.put(gid, traceArray);

            // group itself
            Info groupInfo = new Info();
            groupInfo.startTime = start;
            traceArray.put(gid, groupInfo);
        } else {
            final Info existing = traceArray.get(group);
            // A step already present, whether running, paused or finished, is left alone, so a
            // second traceBegin neither restarts nor resets it.
            if (existing != null) {
                return;
            }
        }

        Info info = new Info();
        info.startTime = start;
        traceArray.put(group, info);
    }

    /**
     * 想要计时的语句的结尾调用
     *
     * @return 该项的 {@link Info}; 若该项未曾开始, {@link Info#duration} 为所在 group 至今的耗时.
     */
    @Nullable
    public static Info traceEndWithGroupStart(int group) {
        final int gid = (group / GROUP_SHIFT) * GROUP_SHIFT;
        SparseArrayCompat<Info> subGroup = sTraceGroup.get(gid);
        if (subGroup == null) {
            return null;
        }

        // check if was started
        Info info = subGroup.get(group);
        if (info != null) {
            return traceEnd(group);
        }

        // A step that never began is stored as finished with the group's elapsed time, e.g. group
        // started at uptime 1000 and now is 1500 gives 500; later calls reach it through traceEnd
        // and return that same value.
        info = new Info();
        info.finished = true;
        subGroup.put(group, info);

        final Info groupInfo = subGroup.get(gid);
        if (groupInfo != null) {
            info.duration = groupInfo.duration;
            if (groupInfo.startTime > 0 && !groupInfo.finished) {
                info.duration += SystemClock.uptimeMillis() - groupInfo.startTime;
            }
        }

        return info;
    }

    @Nullable
    public static Info traceEnd(int group) {
        final int gid = (group / GROUP_SHIFT) * GROUP_SHIFT;
        SparseArrayCompat<Info> subGroup = sTraceGroup.get(gid);
        if (subGroup == null) {
            return null;
        }

        final Info info = subGroup.get(group);
        if (info == null) {
            return null;
        }

        // Only a running step gains time, so repeated calls return the same duration.
        if (info.startTime > 0 && !info.finished) {
            info.duration += SystemClock.uptimeMillis() - info.startTime;
        }

        // startTime 0 with finished true marks a closed step that neither resume method restarts.
        info.startTime = 0;
        info.finished = true;
        return info;
    }

    /**
     * 计时完成后一次性调用
     */
    public static SparseArrayCompat<Info> traceEndGroup(int group) {
        // Expects the group id itself, e.g. 10000; a step id such as 10003 is not a key here and
        // yields null.
        final int index = sTraceGroup.indexOfKey(group);
        if (index < 0) {
            return null;
        }
        SparseArrayCompat<Info> array = sTraceGroup.valueAt(index);
        // Removed first, so a later traceBegin for any of its steps builds a fresh table and group
        // clock.
        sTraceGroup.removeAt(index);
        if (array == null) {
            return null;
        }

        final long end = SystemClock.uptimeMillis();
        for (int i = 0; i < array.size(); i++) {
            final Info info = array.valueAt(i);
            if (info.startTime > 0 && !info.finished) {
                info.duration += end - info.startTime;
            }
            info.startTime = 0;
            info.finished = true;
        }
        return array;
    }

    public static void tracePauseGroup(int group) {
        final int index = sTraceGroup.indexOfKey(group);
        if (index < 0) {
            return;
        }
        SparseArrayCompat<Info> array = sTraceGroup.valueAt(index);
        if (array == null) {
            return;
        }
        final long end = SystemClock.uptimeMillis();
        for (int i = 0; i < array.size(); i++) {
            final Info info = array.valueAt(i);
            // Folds elapsed time into duration and zeroes startTime while finished stays false;
            // that pair is the paused state the resume methods look for.
            if (info.startTime > 0 && !info.finished) {
                info.duration += end - info.startTime;
                info.startTime = 0;
            }
        }
    }

    public static void traceResumeGroup(int group) {
        final int index = sTraceGroup.indexOfKey(group);
        if (index < 0) {
            return;
        }
        SparseArrayCompat<Info> array = sTraceGroup.valueAt(index);
        if (array == null) {
            return;
        }
        final long start = SystemClock.uptimeMillis();
        for (int i = 0; i < array.size(); i++) {
            final Info info = array.valueAt(i);
            if (info.startTime == 0 && !info.finished) {
                info.startTime = start;
            }
        }
    }

    /**
     * Restarts one paused step; returns null for an unknown group or step, and the Info unchanged
     * if it is running or finished.
     */
    public static Info traceResume(int group) {
        final int gid = (group / GROUP_SHIFT) * GROUP_SHIFT;
        SparseArrayCompat<Info> subGroup = sTraceGroup.get(gid);
        if (subGroup == null) {
            return null;
        }

        // check if was started
        Info info = subGroup.get(group);
        if (info == null) {
            return null;
        }

        if (info.startTime == 0 && !info.finished) {
            info.startTime = SystemClock.uptimeMillis();
        }

        return info;
    }

    /**
     * startTime is the uptime of the current run, 0 when not running; duration accumulates
     * milliseconds across runs.
     */
    public static final class Info {
        public long startTime;
        public long duration;
        boolean finished;
    }
}
