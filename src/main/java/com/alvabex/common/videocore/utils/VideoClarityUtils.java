package com.alvabex.common.videocore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Pair;
import android.util.SparseArray;

import com.alvabex.common.videocore.api.VideoCoreContext;
import com.ss.ttvideoengine.Resolution;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoRef;

import java.util.Arrays;
import java.util.List;

/**
 * Maps between definition names, clarity levels (0 for 360p up to 3 for 1080p) and the engine's
 * resolutions, which follow the same order.
 */
public class VideoClarityUtils {
    private static final List<String> DEFINITIONS = Arrays.asList("360p", "480p", "720p", "1080p");

    /**
     * The clarity level of a definition, or -1 for an unknown one.
     */
    public static int DefinitionToIntResolution(String definition) {
        return DEFINITIONS.indexOf(definition);
    }

    /**
     * The engine resolution of a definition; Standard for an unknown one.
     */
    public static Resolution DefinitionToResolution(String definition) {
        return Resolution.values()[Math.max(0, DefinitionToIntResolution(definition))];
    }

    /**
     * The definition and its clarity level (-1 when unknown).
     */
    public static Pair<String, Integer> convertDefinition(String definition) {
        return Pair.create(definition, DefinitionToIntResolution(definition));
    }

    /**
     * Low-memory devices play the lowest clarity only.
     */
    public static boolean canPlayHDVideo() {
        Context context = VideoCoreContext.getAppContext();
        ActivityManager am = context == null ? null : (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am == null || !am.isLowRamDevice();
    }

    /**
     * The definition names of the resolutions, by clarity level.
     */
    public static SparseArray<String> getDefinitions(Resolution[] resolutions) {
        SparseArray<String> definitions = new SparseArray<>();
        if (resolutions != null) {
            for (Resolution resolution : resolutions) {
                if (resolution.ordinal() < DEFINITIONS.size()) {
                    definitions.put(resolution.ordinal(), DEFINITIONS.get(resolution.ordinal()));
                }
            }
        }
        return definitions;
    }

    /**
     * The video's streams by clarity level, a null value where it has none.
     */
    public static SparseArray<VideoInfo> getSupportVideoInfos(VideoRef videoRef) {
        SparseArray<VideoInfo> videoInfos = new SparseArray<>();
        if (videoRef != null) {
            for (int i = 0; i < DEFINITIONS.size(); i++) {
                videoInfos.put(i, videoRef.getVideoInfoWithClarity(DEFINITIONS.get(i)));
            }
        }
        return videoInfos;
    }

    public static VideoInfo getVideoInfo(VideoRef videoRef, int clarity) {
        if (videoRef == null || clarity < 0 || clarity >= DEFINITIONS.size()) {
            return null;
        }
        return videoRef.getVideoInfoWithClarity(DEFINITIONS.get(clarity));
    }
}
