/*
 * Process-wide, size-capped memory of per-video playback state keyed by a string: the last
 * progress with an optional record time, and whether playback happened in a list. Both maps are
 * access-ordered and guarded by synchronizing on themselves. Each map keeps at most ten keys and
 * evicts the least recently used one on overflow. Progress pushed with a timestamp can be read
 * back with a freshness check that rejects entries older than five minutes.
 */
package com.alvabex.common.videocore.helper;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VideoPref {

    private static final int MAX_KEEP_COUNT = 10;
    /**
     * Pair.first为视频播放进度
     * Pair.second为数据push的时间戳
     */
    private static final LinkedHashMap<String, Pair<Long, Long>> videoProgress;

    /**
     * 是否是列表播放
     */
    private static final LinkedHashMap<String, Boolean> videoPosition;

    static {
        // The true argument selects access order, so each get or put moves the key to the tail and
        // the head is always the least recently used entry, which the push methods evict.
        videoProgress = new LinkedHashMap<>(
                MAX_KEEP_COUNT, 0.75f, true);
        videoPosition = new LinkedHashMap<>(
                MAX_KEEP_COUNT, 0.75f, true);
    }

    private VideoPref() {
    }

    public static Long tryGetVideoProgress(String key) {
        return tryGetVideoProgress(key, false);
    }

    /**
     * Returns null for a null key or, without the check, for an unknown key. With the check on, -1
     * means stale, and an unknown key or one pushed without a timestamp also gives -1, since its
     * push time reads as 0.
     */
    public static Long tryGetVideoProgress(String key, boolean checkCacheValiable) {
        if (key == null) {
            return null;
        }
        if (checkCacheValiable && !isVideoCacheValid(key)) {
            return -1L;
        }
        synchronized (videoProgress) {
            Pair<Long, Long> pair = videoProgress.get(key);
            return pair == null ? null : (pair.first == null ? null : pair.first);
        }
    }


    public static Long tryGetVideoPushTime(String key) {
        // 0 stands for no recorded time: it is returned for empty keys, unknown keys and progress
        // pushed without keeping time.
        if (TextUtils.isEmpty(key)) {
            return 0L;
        }
        synchronized (videoProgress) {
            Pair<Long, Long> pair = videoProgress.get(key);
            return pair == null ? 0L : (pair.second == null ? 0L : pair.second);
        }
    }


    public static Boolean tryGetListPlay(String key) {
        if (key == null) {
            return null;
        }
        synchronized (videoPosition) {
            return videoPosition.get(key);
        }
    }

    /**
     * 记录视频播放进度，不记录push时间戳
     */
    public static void pushVideoProgress(String key, long progress) {
        pushVideoProgress(key, progress, false);
    }

    /**
     * 记录视频播放进度，携带是否对该进度设置时效性
     */
    public static void pushVideoProgress(String key, long progress, boolean needKeepTime) {
        // Empty keys and progress of zero or less are ignored, so pushing 0 leaves any earlier
        // progress in place.
        if (!TextUtils.isEmpty(key) && progress > 0) {
            synchronized (videoProgress) {
                // The timestamp is 0 when no keep time is requested, and such an entry fails
                // isVideoCacheValid.
                Pair<Long, Long> pair = new Pair<>(progress, needKeepTime ? System.currentTimeMillis() : 0L);
                videoProgress.put(key, pair);
                videoProgress.get(key);
                // With the cap of 10, the eleventh distinct key removes the head, the key
                // untouched longest; the key just put sits at the tail and stays.
                if (videoProgress.size() > MAX_KEEP_COUNT) {
                    final Iterator<Map.Entry<String, Pair<Long, Long>>> iterator = videoProgress
                            .entrySet().iterator();
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }

    public static void pushVideoListPlay(String key, boolean listPlay) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (videoPosition) {
            videoPosition.put(key, listPlay);
            videoPosition.get(key);
            // Same eviction as for progress: once the map exceeds ten keys, the single least
            // recently accessed entry is dropped.
            if (videoPosition.size() > MAX_KEEP_COUNT) {
                final Iterator<Map.Entry<String, Boolean>> iterator = videoPosition
                        .entrySet().iterator();
                iterator.next();
                iterator.remove();
            }
        }
    }


    /**
     * 删除视频播放进度
     */
    public static void popVideoPos(String key) {
        // Removes the key from both maps, each under its own lock; a null key does nothing.
        if (key != null) {
            synchronized (videoProgress) {
                videoProgress.remove(key);
            }
            synchronized (videoPosition) {
                videoPosition.remove(key);
            }
        }
    }

    /**
     * 删除所有视频播放进度
     */
    public static void clear() {
        synchronized (videoProgress) {
            videoProgress.clear();
        }
        synchronized (videoPosition) {
            videoPosition.clear();
        }
    }

    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final long VIDEO_CACHE_EFFECTIVE_INTERVAL = 5 * 60 * 1000;

    public static boolean isVideoCacheValid(String key) {
        // Example: an entry pushed at time T is valid up to and including T + 300000 ms and
        // invalid one millisecond later.
        return !TextUtils.isEmpty(key) && System.currentTimeMillis() - tryGetVideoPushTime(key) <= VIDEO_CACHE_EFFECTIVE_INTERVAL;
    }
}
