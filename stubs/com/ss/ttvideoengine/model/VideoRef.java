// Stands in for the video engine SDK's com.ss.ttvideoengine.model.VideoRef.
package com.ss.ttvideoengine.model;

import java.util.ArrayList;
import java.util.List;

/** The streams of a video. */
public class VideoRef {
    public final List<VideoInfo> mVideoList = new ArrayList<>();

    /** The stream of that definition ("360p", "720p", ...), or null. */
    public VideoInfo getVideoInfoWithClarity(String definition) {
        for (VideoInfo info : mVideoList) {
            if (info.mDefinition != null && info.mDefinition.equals(definition)) {
                return info;
            }
        }
        return null;
    }
}
