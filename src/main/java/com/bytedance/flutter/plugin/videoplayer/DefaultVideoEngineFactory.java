package com.bytedance.flutter.plugin.videoplayer;

import android.content.Context;

import com.ss.ttvideoengine.TTVideoEngine;

/** An engine with the engine's own defaults. */
class DefaultVideoEngineFactory implements VideoEngineFactory {
  @Override
  public TTVideoEngine createVideoEngine(Context context, String videoId) {
    return new TTVideoEngine(context, 0);
  }
}
