// Stands in for the video engine SDK's com.ss.ttvideoengine.VideoEngineListener.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

/** Playback callbacks of a TTVideoEngine, on the main looper. Load state: 1 playable, 2 stalled. */
public interface VideoEngineListener {
    void onPrepared(TTVideoEngine engine);

    void onLoadStateChanged(TTVideoEngine engine, int loadState);

    void onBufferingUpdate(TTVideoEngine engine, int percent);

    void onCompletion(TTVideoEngine engine);

    void onError(Error error);
}
