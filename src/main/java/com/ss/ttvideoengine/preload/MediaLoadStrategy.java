/*
 * Decides, on each probe from the preload engine, which preload tasks to act on, using playback
 * state that callers report through the play, pause, stop and stall methods. That state lives in
 * two concurrent maps, used as sets of source ids, which probeLoadAction reads through
 * playProgressNotify and the stall check. When progress gating holds back preloading, or no media
 * is pending, or a tracked stall exists, active priority-1 tasks get action 1. Otherwise each
 * media without a live task gets a new priority-1 task with action 0.
 */
package com.ss.ttvideoengine.preload;

import android.text.TextUtils;

import com.bytedance.vcloud.preload.IMediaLoadMedia;
import com.bytedance.vcloud.preload.IMediaLoadStateSupplier;
import com.bytedance.vcloud.preload.IMediaLoadStrategy;
import com.bytedance.vcloud.preload.MediaLoadAction;
import com.bytedance.vcloud.preload.MediaLoadTask;
import com.ss.ttvideoengine.utils.TTVideoEngineLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MediaLoadStrategy implements IMediaLoadStrategy {
    private static final String TAG = "MediaLoadStrategy";

    /**
     * At the default of 1, playStall and playStallEnd return at once, and a stall never forces the
     * action-1 path in probeLoadAction; set it to 0 to track stalls.
     */
    public int mIgnorePlayerStall = 1; // > 0: player stalls are not tracked
    /**
     * Compared against the lowest mLoadProgress of the playing tasks; any value at or below 0.001
     * turns progress gating off, even when mProbeType is 1.
     */
    public float mPlayProgress = 0;
    public int mProbeType = 0; // 1: hold preloads until the playing task reaches mPlayProgress

    /**
     * Key and value are both the source id, so a repeated put leaves one entry and one remove
     * clears it.
     */
    private ConcurrentHashMap<String, String> mPlaySourceId = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> mStallSourceId = new ConcurrentHashMap<>();

    public void playStall(String sourceId) {
        if (mIgnorePlayerStall > 0) {
            return;
        }
        if (sourceId == null) {
            return;
        }

        mStallSourceId.put(sourceId, sourceId);
        TTVideoEngineLog.i(TAG, "[preload] playStall  count = " + mStallSourceId.size());
    }

    public void playStallEnd(String sourceId) {
        if (mIgnorePlayerStall > 0) {
            return;
        }
        if (sourceId == null) {
            return;
        }

        mStallSourceId.remove(sourceId);
        TTVideoEngineLog.i(TAG, "[preload] playStallEnd count = " + mStallSourceId.size());
    }

    public void playingSourceId(String sourceId) {
        if (sourceId == null) {
            return;
        }

        mPlaySourceId.put(sourceId, sourceId);
        TTVideoEngineLog.i(TAG, "[preload] playingSourceId count = " + mPlaySourceId.size());
    }

    public void pausingSourceId(String sourceId) {
        if (sourceId == null) {
            return;
        }

        mPlaySourceId.remove(sourceId);
        // Also clears any stall for this id, so a paused or stopped source cannot keep forcing the
        // action-1 path.
        playStallEnd(sourceId);
        TTVideoEngineLog.i(TAG, "[preload] pausingSourceId count = " + mPlaySourceId.size());
    }

    public void stopSourceId(String sourceId) {
        pausingSourceId(sourceId);
    }

    /**
     * Returns false only when gating is on and the lowest load progress is below mPlayProgress.
     * The minimum is taken over priority-0 tasks in status 0 or 1 whose play source id is playing.
     * Example: with mPlayProgress 0.3 and matching tasks at 0.5 and 0.2, the minimum is 0.2 and
     * the method returns false. With no matching task the minimum stays 1.0.
     */
    private boolean playProgressNotify(List<MediaLoadTask> tasks) {
        if (mProbeType != 1 || mPlayProgress <= 0.001f) {
            return true;
        }

        float loadProgress = 1.0f;
        for (String sourceId : mPlaySourceId.values()) {
            for (MediaLoadTask task : tasks) {
                // Runs inside the loop over playing ids, so a task with an empty source id is
                // logged once per playing id.
                if (TextUtils.isEmpty(task.mMedia.getPlaySourceId())) {
                    TTVideoEngineLog.e(TAG, "[preload] source id is null, key = " + task.mMedia.getFileKey());
                    continue;
                }

                if (task.mPriority == 0 && (task.mStatus == 1
                        || task.mStatus == 0)) {

                    if (task.mMedia.getPlaySourceId().equals(sourceId)) {
                        if (loadProgress > task.mLoadProgress) {
                            loadProgress = task.mLoadProgress;
                        }
                    }
                }
            }
        }

        TTVideoEngineLog.i(TAG, "[reload] current play task. progress = " + loadProgress);
        if (mPlayProgress > loadProgress) {
            return false;
        }

        return true;
    }

    @Override
    public List<MediaLoadAction> probeLoadAction(IMediaLoadStateSupplier stateSupplier, List<MediaLoadTask> tasks, List<IMediaLoadMedia> medias) {
        List<MediaLoadAction> pendingActions = new ArrayList<MediaLoadAction>();
        // While gating holds, only action 1 for active priority-1 tasks is returned, and no new
        // tasks are created.
        if (!playProgressNotify(tasks)) {
            for (MediaLoadTask task : tasks) {
                if (task.mPriority == 1) {
                    if (task.mStatus == 0 ||
                            task.mStatus == 1) {
                        MediaLoadAction action = new MediaLoadAction(task, 1);
                        pendingActions.add(action);
                        TTVideoEngineLog.i(TAG, "[preload] add action: " + action.toString());
                    }
                }
            }

            return pendingActions;
        }

        boolean loadFirstTask = false;

        if (medias.size() < 1) {
            loadFirstTask = true;
        }

        loadFirstTask = loadFirstTask
                |(mIgnorePlayerStall == 0 && mStallSourceId.size() > 0);

        // when no media is pending or playback stalls, cancel all priority-1 tasks
        HashMap<IMediaLoadMedia, Integer> currentMedias = new HashMap<IMediaLoadMedia, Integer>();
        for (MediaLoadTask task : tasks) {
            // Keyed by the media's equals and hashCode; when several tasks share one media, the
            // status of the last one wins.
            currentMedias.put(task.mMedia, task.mStatus);
            if (loadFirstTask && task.mPriority == 1) {
                MediaLoadAction action = new MediaLoadAction(task, 1);
                pendingActions.add(action);
                TTVideoEngineLog.i(TAG, "[preload] add action: " + action.toString());
            }
        }

        if (loadFirstTask) {
            return pendingActions;
        }

        for (IMediaLoadMedia media : medias) {
            Integer mappedStatus = currentMedias.get(media);

            // skip media that already has a task, unless that task has status 2
            if (mappedStatus != null
            && mappedStatus != 2)
                continue;

            // The new task takes the media's download size and priority 1, and action 0 hands it
            // to the engine.
            MediaLoadTask task = new MediaLoadTask(media, media.getDownloadSize(), 1);
            MediaLoadAction action = new MediaLoadAction(task, 0);

            pendingActions.add(action);

            TTVideoEngineLog.i(TAG, "[preload] add action: " + action.toString());
        }

        return pendingActions;
    }
}
