package com.bytedance.flutter.plugin.videoplayer;

import com.ss.ttvideoengine.preloader.TTAVPreloaderItem;

/** Preloads the start of videos by id, at a resolution (0 standard .. 4 4K). */
public interface IVideoPreloader {
  void preloadById(String videoId, boolean isSystemPlayer, int resolution, int preloadSize);

  void cancelPreloadById(String videoId, boolean isSystemPlayer, int resolution);

  void increasePreloadCiteCount(String videoId);

  void decreasePreloadCiteCount(String videoId);

  TTAVPreloaderItem getPreloadItemById(String videoId);
}
