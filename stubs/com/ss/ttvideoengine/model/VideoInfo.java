// Stands in for the video engine SDK's com.ss.ttvideoengine.model.VideoInfo.
package com.ss.ttvideoengine.model;

/** One playable stream of a video; the stand-in resolves none. */
public class VideoInfo {
}
