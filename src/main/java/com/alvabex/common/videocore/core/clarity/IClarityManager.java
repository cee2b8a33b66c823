/*
 * Declares the clarity-selection contract: picking a VideoInfo or definition string from
 * clarity-keyed sparse arrays, keeping default online and offline clarity levels, reporting auto
 * mode, and mapping a definition string to its clarity key.
 */
package com.alvabex.common.videocore.core.clarity;

import android.util.SparseArray;

import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoRef;

public interface IClarityManager {

    VideoInfo findSuiteVideoInfo(VideoRef videoRef);

    VideoInfo findSuiteVideoInfo(SparseArray<VideoInfo> videoInfoSparseArray);
    void setDefaultVideoClarity(int clarity);

    int getDefaultVideoClarity();

    VideoInfo getVideoInfoWithClarity(SparseArray<VideoInfo> videoInfoSparseArray);
    int getDefaultResolution4Preload(SparseArray<String> videoInfoSparseArray);

    boolean isAutoMode();

    String getDefaultDefinition(SparseArray<String> definitionSparseArray);

    void setDefaultOfflineClarity(int clarity);

    int getDefaultOfflineClarity();

    int getClarity(String definition);
}
