// Stands in for the video engine SDK's com.ss.ttvideoengine.PreloaderVidItem.
package com.ss.ttvideoengine;

/** A request to preload the start of a video id at a resolution. */
public class PreloaderVidItem {
    public PreloaderVidItemListener mListener;

    public PreloaderVidItem(String videoId, Resolution resolution, long preloadSize, boolean isH265) {
    }

    public void setCallBackListener(IPreLoaderItemCallBackListener listener) {
    }
}
