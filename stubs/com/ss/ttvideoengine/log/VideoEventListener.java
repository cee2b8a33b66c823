// Stands in for the video engine SDK's com.ss.ttvideoengine.log.VideoEventListener.
package com.ss.ttvideoengine.log;

public interface VideoEventListener {
    void onEvent();

    void onEventV2(String event);
}
