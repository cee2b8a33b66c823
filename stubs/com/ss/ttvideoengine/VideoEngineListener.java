// Stands in for the video engine SDK's com.ss.ttvideoengine.VideoEngineListener.
package com.ss.ttvideoengine;

import com.ss.ttvideoengine.utils.Error;

/**
 * Playback callbacks of a TTVideoEngine, on the main looper. Load state: 1 playable, 2 stalled.
 * Playback state: 0 stopped, 1 playing, 2 paused, 3 error.
 */
public interface VideoEngineListener {
    default void onPrepare(TTVideoEngine engine) {
    }

    default void onPlaybackStateChanged(TTVideoEngine engine, int playbackState) {
    }

    default void onVideoSizeChanged(TTVideoEngine engine, int width, int height) {
    }

    default void onRenderStart(TTVideoEngine engine) {
    }

    /** The server's status of a video that can't be played; the stand-in fetches none. */
    default void onVideoStatusException(int status) {
    }

    void onPrepared(TTVideoEngine engine);

    void onLoadStateChanged(TTVideoEngine engine, int loadState);

    void onBufferingUpdate(TTVideoEngine engine, int percent);

    void onCompletion(TTVideoEngine engine);

    void onError(Error error);
}
