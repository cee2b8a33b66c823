// Stands in for the video engine SDK's com.ss.ttvideoengine.VideoInfoListener.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.model.VideoModel;

/** Hears the video info fetched for a video id; true means the listener took it over. */
public interface VideoInfoListener {
    boolean onFetchedVideoInfo(VideoModel videoModel);
}
