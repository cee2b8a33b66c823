// Stands in for the video engine SDK's com.ss.ttvideoengine.model.VideoInfo.
package com.ss.ttvideoengine.model;

/** One playable stream of a video: its definition, size and URL. */
public class VideoInfo {
    public String mDefinition;
    public int mVWidth;
    public int mVHeight;
    public String mUrl;
}
