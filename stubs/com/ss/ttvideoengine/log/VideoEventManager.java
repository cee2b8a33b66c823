// Stands in for the video engine SDK's com.ss.ttvideoengine.log.VideoEventManager.
package com.ss.ttvideoengine.log;

import org.json.JSONArray;

/** The engine's playback-quality log (analytics, not rebuilt): it records no events. */
public class VideoEventManager {
    public static final VideoEventManager instance = new VideoEventManager();

    public void setLoggerVersion(int version) {
    }

    public void setListener(VideoEventListener listener) {
    }

    public JSONArray popAllEvents() {
        return new JSONArray();
    }

    public JSONArray popAllEventsV2() {
        return new JSONArray();
    }
}
