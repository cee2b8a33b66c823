package com.alvabex.common.videocore.api;

/**
 * Hears a controller's playback events. T is the article model type of the played entity.
 */
public interface IVideoControllerMonitor<T> {
    void onVideoPrepared();

    void onVideoSetDataSource(T t, long playTime);

    void onVideoPause();

    void onVideoResume();

    void onVideoSeekToStart(long position);

    void onVideoSeekToEnd();

    void onVideoRelease();

    void onReplay();

    void onPlayTime(long currentPlayTime, long totalTime);

    void onFullScreen(boolean fullScreen);

    void onPlayComplete();
}
