// Stands in for the video engine SDK's com.ss.ttvideoengine.model.VideoModel.
package com.ss.ttvideoengine.model;

/** The play info of a video. */
public class VideoModel {
    public VideoRef videoRef;
}
