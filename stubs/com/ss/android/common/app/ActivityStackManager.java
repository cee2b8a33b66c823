// Stands in for the base SDK's app.ActivityStackManager: the open pages, in the order they were
// added, each under a key unique in the process.
package com.ss.android.common.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class ActivityStackManager {
    private static final AtomicInteger sNextKey = new AtomicInteger();
    private static final Map<String, StackRecorder> sRecorders = new LinkedHashMap<>();

    private ActivityStackManager() {
    }

    public interface StackRecorder {
        String getRecorderKey();
    }

    public static String buildKey(Activity activity) {
        return activity.getClass().getName() + "#" + sNextKey.incrementAndGet();
    }

    public static synchronized void addRecorder(StackRecorder recorder) {
        sRecorders.put(recorder.getRecorderKey(), recorder);
    }

    public static synchronized void removeRecorder(StackRecorder recorder) {
        sRecorders.remove(recorder.getRecorderKey());
    }

    /** The open pages, the first added first. */
    public static synchronized List<StackRecorder> getRecorders() {
        return new ArrayList<>(sRecorders.values());
    }
}
