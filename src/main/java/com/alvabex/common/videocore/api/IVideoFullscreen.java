package com.alvabex.common.videocore.api;

/**
 * Told when a controller enters or leaves full screen.
 */
public interface IVideoFullscreen {
    void onFullscreen(boolean fullscreen);
}
